package vn.com.welvorio.CC;

/**
 * Adds no members; all behaviour comes from OnlineScreen.
 */
public class Screen_OnlineCapsizeGame extends OnlineScreen {
}
