package com.dalsanex.rougefm.interfaces;

public interface OnWebRadioListener {
    /**
     * Only an index is passed, so the implementer resolves it against its own list.
     */
    void onClick(int index);
}
