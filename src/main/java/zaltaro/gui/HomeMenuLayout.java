/*
 * Lays out the home screen's button area as a vertical LinearLayout. The given list layout fills
 * the space on top, and a horizontal row of four equal-width buttons sits below it. Each button
 * forwards its click to the HomeMenu passed in, for URL input, favorites, history or the full
 * list. The button text size and the row margins come from StoreData, so those values must be set
 * before construction. The enable and disable methods toggle the three list buttons; the URL
 * button has no such method.
 */
package zaltaro.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import belsato.client.R;

import zaltaro.StoreData;

/**
 * Home画面：ボタン配置レイアウト
 */
public class HomeMenuLayout extends LinearLayout {
    /**
     * Receives every button click; this layout keeps no list state of its own.
     */
    private HomeMenu homeMenu;
    /**
     * Shown above the buttons. HomeMenu passes its new-data preview list here.
     */
    private LinearLayout contentsScrollList;
    private TextView userInfoText1;
    private TextView userInfoText2;
    private Context mainContext;

    private Button favoriteListButton;
    private Button historyListButton;
    private Button fullListButton;

    /**
     * Builds the whole view tree immediately, so StoreData must already hold the display height
     * and the button text size that InitContentView reads.
     */
    public HomeMenuLayout(
            Context ctx,
            LinearLayout layout,
            HomeMenu menu
    ) {
        super(ctx);
        mainContext = ctx;
        contentsScrollList = layout;
        homeMenu = menu;

        InitContentView();
    }

    public void InitContentView() {
        StoreData.getDisplayHeightIsSmall();

        // A pixel size, applied below with COMPLEX_UNIT_PX so it is not scaled again by screen
        // density.
        float BUTTON_CHARACTER_SIZE = StoreData.getButtonCharacterSize();



        int displayHeight = StoreData.getDisplayHeight();
        StoreData.getDisplayWidth();

        // メインlayout作成
        LinearLayout.LayoutParams mainLayoutParams
            = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        setLayoutParams(mainLayoutParams);
        setOrientation(LinearLayout.VERTICAL);

        // スクロールリストLayout設定
        LinearLayout.LayoutParams contentsScrollListLayoutParams
            = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        contentsScrollList.setLayoutParams(contentsScrollListLayoutParams);
        // The same params object was already attached above, so setting the weight here still
        // takes effect. Weight 1 lets the list take all the height the button row leaves free.
        contentsScrollListLayoutParams.weight = 1.0f;
        addView(contentsScrollList);

        LinearLayout buttonLayout = new LinearLayout(mainContext);
        LinearLayout.LayoutParams buttonLayoutParams
            = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top and bottom margins are each 2.5% of the display height: for an 800-pixel display,
        // (int)(0.025*800) = 20 pixels.
        buttonLayoutParams.setMargins(0, (int)(0.025*displayHeight), 0, (int)(0.025*displayHeight));
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);       // 横向きに設定
        addView(buttonLayout);

        Button inputURLButton = new Button(mainContext);
        LinearLayout.LayoutParams inputURLButtonLayoutParams
            = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
        // FILL_PARENT width plus weight 1 on all four buttons splits the row equally. Example: in
        // a 400-pixel row, each button gets 400 + (400 − 4×400)/4 = 100 pixels.
        inputURLButtonLayoutParams.weight = 1.0f;
        inputURLButton.setLayoutParams(inputURLButtonLayoutParams);
        inputURLButton.setText(R.string.L_MENU_INPUT_FROM_URL);
        inputURLButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
        buttonLayout.addView(inputURLButton);
        inputURLButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeMenu.ShowInputURLDialog();
            }
        });

        favoriteListButton = new Button(mainContext);
        LinearLayout.LayoutParams favoriteListButtonLayoutParams
            = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
        favoriteListButtonLayoutParams.weight = 1.0f;
        favoriteListButton.setLayoutParams(favoriteListButtonLayoutParams);
        favoriteListButton.setText(R.string.L_MENU_FAVORITE);
        favoriteListButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
        buttonLayout.addView(favoriteListButton);
        favoriteListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeMenu.ShowFavoriteList();
            }
        });

        historyListButton = new Button(mainContext);
        LinearLayout.LayoutParams historyListButtonLayoutParams
            = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
        historyListButtonLayoutParams.weight = 1.0f;
        historyListButton.setLayoutParams(historyListButtonLayoutParams);
        historyListButton.setText(R.string.L_MENU_HISTORY);
        historyListButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
        buttonLayout.addView(historyListButton);
        historyListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeMenu.ShowHistoryList();
            }
        });

        fullListButton = new Button(mainContext);
        LinearLayout.LayoutParams sampleModelListButtonLayoutParams
            = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
        sampleModelListButtonLayoutParams.weight = 1.0f;
        fullListButton.setLayoutParams(sampleModelListButtonLayoutParams);
        fullListButton.setText(R.string.L_MENU_FULL_LIST);
        fullListButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
        buttonLayout.addView(fullListButton);
        fullListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeMenu.ShowFullList();
            }
        });
    }

    public void enableFavoriteButton() {
        favoriteListButton.setEnabled(true);
    }
    /**
     * HomeMenu disables this button at build time when favorites are empty, and again when a
     * delete empties them.
     */
    public void disableFavoriteButton() {
        favoriteListButton.setEnabled(false);
    }
    public void enableHistoryButton() {
        historyListButton.setEnabled(true);
    }
    public void disableHistoryButton() {
        historyListButton.setEnabled(false);
    }
    public void enableFullListButton() {
        fullListButton.setEnabled(true);
    }
    public void disableFullListButton() {
        fullListButton.setEnabled(false);
    }
}
