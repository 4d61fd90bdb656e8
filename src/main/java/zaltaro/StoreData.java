/*
 * A static, process-wide holder for the server, favorite and history lists, the list, content and
 * server addresses, the display size, two adjustable UI values and a DataListLayout. It is shared
 * between activities through plain static getters and setters with no locking. SplashActivity
 * writes the addresses and display size in onCreate and the lists from its loader thread. clear
 * restores every field to its starting value. Because all state is static, serializing an instance
 * stores none of it.
 */
package zaltaro;

import java.io.Serializable;

import zaltaro.gui.DataListLayout;

/**
 * データを保存しておくクラス
 */
public class StoreData implements Serializable{

	private static final long serialVersionUID = 1L;

	private static A3SContents serverList = null;
	private static A3SContents favoriteList = null;
	private static A3SContents historyList = null;
	/**
	 * Null means not given. SplashActivity fetches the server list only while contentUri and
	 * serverUri are both null.
	 */
	private static String listUri = null;
	private static String contentUri = null;
	private static String serverUri = null;
	/**
	 * Zero until SplashActivity.onCreate stores the default display's pixel size. Layout sizes
	 * derived before that are zero.
	 */
	private static int displayHeight = 0;
	private static int displayWidth = 0;

	//DISPLAY_HEIGHT_IS_SMALLのデフォルト値は480px
	static int DISPLAY_HEIGHT_IS_SMALL = 480;
	//BUTTON_CHARACTER_SIZEのデフォルト値は21
	static float BUTTON_CHARACTER_SIZE = 21;

	/**
	 * Null until setDataListLayout is called, and reset to null by clear.
	 */
	static DataListLayout dataListLayout = null;

	/**
	 * 保存している情報を取得するゲッターです。
	 *
	 */
	public static A3SContents getA3SListServer() {
		return serverList;
	}
	public static A3SContents getA3SListFavorite() {
		return favoriteList;
	}
	public static A3SContents getA3SListHistory() {
		return historyList;
	}
	public static String getListUri() {
		return listUri;
	}
	public static String getContentUri() {
		return contentUri;
	}
	public static String getServerUri() {
		return serverUri;
	}
	public static int getDisplayHeight() {
		return displayHeight;
	}
	public static int getDisplayWidth() {
		return displayWidth;
	}
	public static int getDisplayHeightIsSmall() {
		return DISPLAY_HEIGHT_IS_SMALL;
	}
	public static float getButtonCharacterSize() {
		return BUTTON_CHARACTER_SIZE;
	}
	public static DataListLayout getDataListLayout() {
		return dataListLayout;
	}


	/**
	 * 情報を保存するセッターです。
	 *
	 */
	public static void setA3SListServer(A3SContents a3SContentsManager) {
		serverList = a3SContentsManager;
	}
	public static void setA3SListFavorite(A3SContents a3SContentsFavorite) {
		favoriteList = a3SContentsFavorite;
	}
	public static void setA3SListHistory(A3SContents a3SContentsHistory) {
		historyList = a3SContentsHistory;
	}
	public static void setListUri(String uri){
		listUri = uri;
	}
	public static void setContentUri(String uri){
		contentUri = uri;
	}
	public static void setServerUri(String uri){
		serverUri = uri;
	}
	public static void setDisplayHeight(int height){
		displayHeight = height;
	}
	public static void setDisplayWidth(int width){
		displayWidth = width;
	}
	public static void setDisplayHeightIsSmall(int heightIsSmall) {
		DISPLAY_HEIGHT_IS_SMALL = heightIsSmall;
	}
	public static void setButtonCharacterSize(float size) {
		BUTTON_CHARACTER_SIZE = size;
	}
	public static void setDataListLayout(DataListLayout layout) {
		dataListLayout = layout;
	}



	/**
	 * 保存している情報を初期値に戻します
	 *
	 */
	public static void clear(){

		serverList = null;
		favoriteList = null;
		historyList = null;
		listUri = null;
		contentUri = null;
		serverUri = null;
		displayHeight = 0;
		displayWidth = 0;

		// These values must match the field initializers, 480 and 21, or a cleared state would
		// differ from a fresh start.
		DISPLAY_HEIGHT_IS_SMALL = 480;
		BUTTON_CHARACTER_SIZE = 21;

		dataListLayout = null;

	}

}
