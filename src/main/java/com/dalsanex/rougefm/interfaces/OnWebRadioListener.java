package com.dalsanex.rougefm.interfaces;

public interface OnWebRadioListener {
    /**
     * Only the radio's id is passed, so the implementer resolves it itself.
     */
    void onClick(int radioId);
}
