/*
 * Reformats each edit through the mask. The mask's fixed prefix is stripped, up to the mask's
 * count of '#' digits is kept in raw, and the text is rebuilt with '●' in unfilled places and the
 * cursor after the last typed digit. The formatting flag stops format's own setText from
 * re-entering the watcher. Without a mask the field stays plain, and getRawText just strips
 * non-digits.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/** A phone field with a mask: '#' is a digit place, unfilled places show as '●'. */
public class MaskedEditTextOTF extends EditTextOTF {
    private String mask;
    private String raw = "";
    private boolean formatting;

    public MaskedEditTextOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (!formatting && mask != null)
                    format(s.toString());
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask;
        format(getText() == null ? "" : getText().toString());
    }

    /** The digits typed, without the mask's fixed digits. */
    public String getRawText() {
        return mask == null ? (getText() == null ? "" : getText().toString().replaceAll("\\D", "")) : raw;
    }

    private void format(String text) {
        // The prefix is the mask up to its first '#', or the whole mask when it has none.
        String prefix = mask.contains("#") ? mask.substring(0, mask.indexOf('#')) : mask;
        // For mask "+7 (###) ###-##-##" and text "+7 (91●) ●●●-●●-●●", the prefix "+7 (" is cut
        // off, digits are "91", and the output is "+7 (91●) ●●●-●●-●●" with the cursor at 6.
        String digits = (text.startsWith(prefix) ? text.substring(prefix.length()) : text).replaceAll("\\D", "");
        int places = mask.replaceAll("[^#]", "").length();
        raw = digits.length() > places ? digits.substring(0, places) : digits;
        StringBuilder out = new StringBuilder();
        int next = 0, cursor = prefix.length();
        for (char c : mask.toCharArray())
            if (c != '#')
                out.append(c);
            else if (next < raw.length()) {
                out.append(raw.charAt(next++));
                cursor = out.length();
            } else
                out.append('●');
        // The flag is set around setText so the watcher's afterTextChanged skips formatting this
        // change.
        formatting = true;
        // With no digits the field is emptied and the cursor goes to 0.
        setText(raw.isEmpty() ? "" : out);
        setSelection(raw.isEmpty() ? 0 : cursor);
        formatting = false;
    }
}
