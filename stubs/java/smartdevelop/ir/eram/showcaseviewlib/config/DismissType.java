// Stand-in for the GuideView showcase library (not served here): how a guide is dismissed.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    outside, anywhere, targetView
}
