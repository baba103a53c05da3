package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.util.AttributeSet;

/** SKELETON: the masked phone field. */
public class MaskedEditTextOTF extends EditTextOTF {
    public MaskedEditTextOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMask(String mask) {
    }

    public String getRawText() {
        return "";
    }
}
