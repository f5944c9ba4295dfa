// Stand-in for the GuideView showcase library (not served here): the pointer kinds the app names.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum PointerType {
    circle, arrow, none
}
