package vn.com.welvorio.CC;

/**
 * Declares no members, so all behavior is inherited unchanged from OnlineScreen.
 */
public class Screen_OnlineGame extends OnlineScreen{

}
