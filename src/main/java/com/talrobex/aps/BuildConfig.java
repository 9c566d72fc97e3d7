package com.talrobex.aps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
