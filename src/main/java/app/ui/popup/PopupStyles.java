package app.ui.popup;

import fes.org.in.agri_mis.R;

/** The window animations that PopupHelper gives its popup. */
public class PopupStyles {
    public static final int AnimationFromButtom = R.style.AnimationFromButtom;
}
