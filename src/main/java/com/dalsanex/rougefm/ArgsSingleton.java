package com.dalsanex.rougefm;

import java.util.HashMap;

/**
 * Process-wide key to Object holder, used to hand objects to an activity without putting them
 * in the Intent.
 */
public class ArgsSingleton {

    private static ArgsSingleton instance = null;

    private final HashMap<String, Object> args = new HashMap<>();

    private ArgsSingleton() {
    }

    public static synchronized ArgsSingleton getInstance() {
        if (instance == null) {
            instance = new ArgsSingleton();
        }
        return instance;
    }

    /**
     * Removes every stored argument and returns this holder, so a call to addArgs can follow.
     */
    public ArgsSingleton clear() {
        args.clear();
        return this;
    }

    public void addArgs(String key, Object value) {
        args.put(key, value);
    }

    /**
     * @return the value stored under key, or null
     */
    public Object getArgs(String key) {
        return args.get(key);
    }
}
