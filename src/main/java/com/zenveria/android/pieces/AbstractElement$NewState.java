package com.zenveria.android.pieces;

public enum AbstractElement$NewState {
    UNSET(-1),
    NOT_NEW(0),
    NEW(1);
    
    private final int code;
    
    private AbstractElement$NewState(final int s) {
        this.code = s;
    }
    
    public int code() { return this.code; }
    
    /**
     * Any code other than -1 or 0 maps to NEW. For example, 2 or -5 both give NEW.
     */
    public static AbstractElement$NewState getByCode(final int s) {
        if (s == -1) {
            return AbstractElement$NewState.UNSET;
        }
        else if (s == 0) {
            return AbstractElement$NewState.NOT_NEW;
        }
        else {
            return AbstractElement$NewState.NEW;
        }
    }
}
