package vn.com.welvorio.CC;

/**
 * Declares no members of its own; everything comes from OnlineScreen and Cons.
 */
public class Screen_OnlineReplay extends OnlineScreen implements Cons {
}
