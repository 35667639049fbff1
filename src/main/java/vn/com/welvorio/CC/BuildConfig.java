package vn.com.welvorio.CC;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
