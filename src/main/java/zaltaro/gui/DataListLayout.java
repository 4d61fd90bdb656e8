/*
 * Builds a full-screen vertical panel that shows a list's entries as a scrolling grid of four
 * tiles per row, under a header row with the list title, an optional clear-all button and a Back
 * button. The constructor stores the menu, list, flag and callbacks, then calls CreateLayout.
 * CreateLayout reads the display size and button font size from StoreData and sizes margins, tiles
 * and badges as fractions of them. Each filled tile shows the numbered entry title over the
 * entry's bitmap, with a click listener from HomeMenu.showDataDetails and a "new" badge when the
 * entry reports it is new. deleteButtonListener picks the clear action from the flag and delegates
 * it to HomeMenu.
 */
package zaltaro.gui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import belsato.client.R;

import zaltaro.A3SContents;
import zaltaro.StoreData;
import zaltaro.Utils;

/**
 * 登録されているデータの一覧を表示するレイアウトクラスです。
 * 当クラス内ではお気に入りクリア/履歴クリアボタンを表示し、
 * それぞれ全データをクリアする機能を有します
 */
public class DataListLayout extends LinearLayout {
    /**
     * Context used to build every child view and to load strings and bitmaps.
     */
    private Context mainContext;
    /**
     * Supplies the per-tile click listeners and performs the clear-all actions.
     */
    private HomeMenu mMenu;
    /**
     * Source of the header title, the entry count and each entry's title, bitmap and new state;
     * read only while the layout is built.
     */
    private A3SContents mList;
    /**
     * Decides whether a clear button is shown and which clear action it runs; it is also passed to
     * showDataDetails for every tile.
     */
    private int mFlag;

    //お気に入りorお気に入りクリア/履歴クリア
    private LinearLayout topLayout;
    /**
     * deleteButton stays null when the flag is neither favorites nor history.
     */
    private Button deleteButton, backHomeButton;


    //画像表示関連
    private LinearLayout[] imageLayout, imageFrame1, imageTextFrame2;
    /**
     * These per-tile arrays are reallocated with four slots for every row, so once CreateLayout
     * finishes they hold only the last row's views.
     */
    private FrameLayout[] imageFrame2, imageTextFrame1;
    private ImageView[] image;
    private TextView[] imageText;

    /**
     * Caller-supplied callbacks: the click listener goes to the Back button, and the focus and
     * touch listeners go to the header title and to every tile title.
     */
    private View.OnClickListener backClickCallback;
    private View.OnTouchListener touchCallback;
    private View.OnFocusChangeListener changeFocusCallback;


    /**
     * DataListLayoutのコンストラクタ
     *
     * @param ctx      コンテキスト
     * @param menu     HomeMenu
     * @param list     表示するデータリスト
     * @param onClickL 「Back」ボタンのOnClickListener
     * @param onFocusChangeL    OnFocusChangeListenerのリスナ
     * @param onTouchL    TouchのリスナOnTouchListener
     * @param flag     登録されているデータのタイプ（3:お気に入り、4:履歴）
     */
    public DataListLayout(Context ctx, HomeMenu menu, A3SContents list, View.OnClickListener onClickL, View.OnFocusChangeListener onFocusChangeL, View.OnTouchListener onTouchL, final int flag) {
        super(ctx);
        mainContext = ctx;
        mMenu = menu;
        mList = list;
        mFlag = flag;
        backClickCallback = onClickL;
        changeFocusCallback = onFocusChangeL;
        touchCallback = onTouchL;

        // CreateLayout reads mList, mFlag and the callbacks, so it must run after they are
        // assigned.
        CreateLayout();
    }

    /**
     * データ一覧のレイアウトを構成する
     */

    public void CreateLayout() {
        // Threshold compared with the display height to choose between the larger and smaller text
        // styles.
        final int DISPLAY_HEIGHT_IS_SMALL = StoreData.getDisplayHeightIsSmall();//画面高さがSmallかどうかの判定に使う値
        final float BUTTON_CHARACTER_SIZE = StoreData.getButtonCharacterSize();//メニューフォントサイズ
        final int displayHeight = StoreData.getDisplayHeight(); //画面高さ
        final int displayWidth = StoreData.getDisplayWidth(); //画面幅
        // Rows are the entry count divided by four, rounded up; 5 entries give 2 rows and 4 give 1.
        final int rowNum = (mList.size() + 3) / 4;

        // The panel stacks the header row on top and a weighted ScrollView below it.
        LinearLayout.LayoutParams dataListLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(dataListLayoutParams);
        this.setOrientation(LinearLayout.VERTICAL);

        //リスト名・お気に入りクリア・バックボタン配置するためのレイアウト
        topLayout = new LinearLayout(mainContext);
        LinearLayout.LayoutParams topLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Side margins are 1.5% of the width; for example, a width of 1080 px gives (int) 16.2 =
        // 16 px.
        topLayoutParams.setMargins((int) (0.015 * displayWidth),
                0,
                (int) (0.015 * displayWidth),
                0
        );
        topLayout.setLayoutParams(topLayoutParams);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(topLayout);


        LinearLayout menuTitleTextLayout = new LinearLayout(mainContext);
        LinearLayout.LayoutParams menuTitleTextLayoutLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the title area take the width the buttons leave over, so the buttons sit
        // at the right end.
        menuTitleTextLayoutLayoutParams.weight = 1;
        menuTitleTextLayout.setLayoutParams(menuTitleTextLayoutLayoutParams);
        menuTitleTextLayout.setGravity(Gravity.LEFT);
        topLayout.addView(menuTitleTextLayout);

        //上部にあるタイトルの設定
        TextView menuTitleText = new TextView(mainContext);
        LinearLayout.LayoutParams menuTitleTextLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuTitleText.setLayoutParams(menuTitleTextLayoutParams);
        // Screens taller than the threshold get the Large title style and others get Medium; the
        // tile titles below follow the same rule, one size smaller.
        if (displayHeight > DISPLAY_HEIGHT_IS_SMALL) {
            menuTitleText.setTextAppearance(mainContext, android.R.style.TextAppearance_Large);
        } else {
            menuTitleText.setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);
        }
        menuTitleText.setPadding((int) (0.015 * displayWidth),
                (int) (0.025 * displayHeight),
                (int) (0.015 * displayWidth),
                (int) (0.025 * displayHeight));
        menuTitleText.setText(mList.getTitle());
        // One line, horizontal scrolling and an end ellipsis keep a long title on a single header
        // line; focusability lets the focus callback react to it.
        menuTitleText.setMaxLines(1);
        menuTitleText.setHorizontallyScrolling(true);
        menuTitleText.setFocusable(true);
        menuTitleText.setFocusableInTouchMode(true);
        menuTitleText.setEllipsize(TextUtils.TruncateAt.END);
        menuTitleText.setOnFocusChangeListener(changeFocusCallback);
        menuTitleText.setOnTouchListener(touchCallback);
        menuTitleTextLayout.addView(menuTitleText);

        //お気に入りクリア・履歴クリアボタンの配置
        if (mFlag == Utils.FLAG_FAVORITE || mFlag == Utils.FLAG_HISTORY) {
            deleteButton = new Button(mainContext);
            LinearLayout.LayoutParams deleteButtonLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deleteButton.setLayoutParams(deleteButtonLayoutParams);
            if (mFlag == Utils.FLAG_FAVORITE)
                deleteButton.setText(mainContext.getString(R.string.L_MENU_CLEAR_FAVORITES));
            if (mFlag == Utils.FLAG_HISTORY)
                deleteButton.setText(mainContext.getString(R.string.L_MENU_CLEAR_HISTORY));
            // The size is applied in raw pixels, exactly as StoreData returns it.
            deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
            deleteButton.setOnClickListener(deleteButtonListener());
            topLayout.addView(deleteButton);
        }

        //「Back」ボタンを配置
        backHomeButton = new Button(mainContext);
        LinearLayout.LayoutParams backHomeButtonLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backHomeButton.setLayoutParams(backHomeButtonLayoutParams);
        backHomeButton.setText(mainContext.getString(R.string.L_BACK));
        backHomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
        topLayout.addView(backHomeButton);
        // The Back button is added last, so it is the rightmost element of the header.
        backHomeButton.setOnClickListener(backClickCallback);//「BACK」ボタンが押された時の処理を実現する

        //スクロールバー（以下に表示するデータが多い時は描写後に　見れるように）
        ScrollView scroll = new ScrollView(mainContext);
        LinearLayout.LayoutParams scrollParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the scroll area all the height left under the header.
        scrollParams.weight = 1;
        scroll.setLayoutParams(scrollParams);
        addView(scroll);

        //表示するデータを構成する主要のLinearLayout
        LinearLayout dataLayout = new LinearLayout(mainContext);
        LinearLayout.LayoutParams dataLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dataLayout.setLayoutParams(dataLayoutParams);
        dataLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(dataLayout);

        // An empty list leaves the scroll area blank.
        if (mList.size() != 0) {

            //データを表示するLinearLayout(１）　横に4つLayoutを入れる（４件のデータを横に並べて描写する）
            LinearLayout[] dataSubLayout = new LinearLayout[rowNum];
            for (int i = 0; i < rowNum; i++) dataSubLayout[i] = new LinearLayout(mainContext);

            LinearLayout.LayoutParams dataSubLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams textFrameParams1 = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


            LinearLayout.LayoutParams textFrameParams2 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams imageTextLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Each image is 22% of the width minus 4 px by 19% of the height minus 2 px; for
            // 1080x1920 that is 237-4 = 233 by 364-2 = 362 px.
            LinearLayout.LayoutParams imageLayoutParams = new LayoutParams(
                    (int) (0.22 * displayWidth) - 4, (int) (0.19 * displayHeight) - 2);

            //画像を表示するLinearLayoutの敷き詰め設定を行う
            //画像の横幅の設定で　最初と2~4個目の横幅のレイアウトの取り方が異なることに注意
            //　理由は、レイアウトのマージンのため　画面端に余白が有るかないかが違う
            LinearLayout.LayoutParams imageLayoutLayoutParams1 = new LayoutParams(
                    (int) (0.22 * displayWidth), LayoutParams.MATCH_PARENT);
            // The first tile has margins on both sides and later tiles only on the right, so every
            // gap is 1.5%: four 22% tiles plus five 1.5% margins fill 95.5% of the width.
            imageLayoutLayoutParams1.setMargins((int) (0.015 * displayWidth),
                    (int) (0.007 * displayHeight), (int) (0.015 * displayWidth),
                    (int) (0.007 * displayHeight));

            LinearLayout.LayoutParams imageLayoutLayoutParams2 = new LayoutParams(
                    (int) (0.22 * displayWidth), LayoutParams.MATCH_PARENT);
            imageLayoutLayoutParams2.setMargins(0,
                    (int) (0.007 * displayHeight), (int) (0.015 * displayWidth),
                    (int) (0.007 * displayHeight));

            LinearLayout.LayoutParams imageFrameParams1 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams imageFrameParams2 = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams newTextFrameFrameParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // The badge takes both of its sides from the display height, 6% by 2.7%, with a small
            // left and top offset.
            LinearLayout.LayoutParams newTextLayoutParams = new LayoutParams(
                    (int) (0.06 * displayHeight), (int) (0.027 * displayHeight));
            newTextLayoutParams.setMargins((int) (0.004 * displayWidth),
                    (int) (0.007 * displayHeight), 0, 0
            );

            //実行部分＝上述のレイアウトを表示する部分＝１横に４つ以内 表示するデータの数に合致するように縦にレイアウトを増やす
            for (int i = 0, index = 0; i < rowNum; i++) {

                dataSubLayout[i].setLayoutParams(dataSubLayoutParams);
                dataSubLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                dataSubLayout[i].setGravity(Gravity.CENTER_HORIZONTAL);
                dataLayout.addView(dataSubLayout[i]);


                //画像とタイトルを配置するためのLayoutsを構成
                imageLayout = new LinearLayout[4];
                imageTextFrame1 = new FrameLayout[4];
                imageTextFrame2 = new LinearLayout[4];
                imageFrame1 = new LinearLayout[4];
                imageFrame2 = new FrameLayout[4];
                imageText = new TextView[4];
                image = new ImageView[4];


                //横に４個いれるので　ループを回して４回、表示部分を構成する
                for (int j = 0; j < 4; j++) {

                    //上に配置するタイトルの枠を配置する
                    imageLayout[j] = new LinearLayout(mainContext);
                    // Each pass re-applies the first-tile params to slot 0, and slots 1 to 3 then
                    // replace theirs with the right-margin-only params.
                    imageLayout[0].setLayoutParams(imageLayoutLayoutParams1);
                    if (j != 0) {
                        imageLayout[j].setLayoutParams(imageLayoutLayoutParams2);
                    }
                    imageLayout[j].setOrientation(LinearLayout.VERTICAL);
                    imageLayout[j].setGravity(Gravity.CENTER);
                    // All four tile frames are added even past the last entry, so a partial last
                    // row keeps the same spacing and its empty slots stay uncolored.
                    dataSubLayout[i].addView(imageLayout[j]);

                    imageTextFrame1[j] = new FrameLayout(mainContext);
                    imageTextFrame1[j].setLayoutParams(textFrameParams1);
                    // The 2 px padding lets the outer white background show as a border around the
                    // dark title strip.
                    imageTextFrame1[j].setPadding(2, 2, 2, 2);
                    imageTextFrame1[j].setForegroundGravity(Gravity.CENTER);
                    imageLayout[j].addView(imageTextFrame1[j]);

                    imageTextFrame2[j] = new LinearLayout(mainContext);
                    imageTextFrame2[j].setLayoutParams(textFrameParams2);
                    imageTextFrame2[j].setGravity(Gravity.CENTER);
                    imageTextFrame1[j].addView(imageTextFrame2[j]);


                    //下部に画像を配置するための枠組みを構成する
                    imageFrame1[j] = new LinearLayout(mainContext);
                    imageFrame1[j].setLayoutParams(imageFrameParams1);
                    // No top padding, so the image frame joins the title frame above it without a
                    // double border.
                    imageFrame1[j].setPadding(2, 0, 2, 2);
                    imageFrame1[j].setGravity(Gravity.CENTER);
                    imageLayout[j].addView(imageFrame1[j]);


                    imageFrame2[j] = new FrameLayout(mainContext);
                    imageFrame2[j].setLayoutParams(imageFrameParams2);
                    imageFrame2[j].setForegroundGravity(Gravity.CENTER);
                    imageFrame1[j].addView(imageFrame2[j]);

                    // Only slots with a remaining entry are filled; with 6 entries, row 2 fills
                    // slots 0 and 1 (indexes 4 and 5) and leaves slots 2 and 3 empty.
                    if (index <= mList.size() - 1) {
                        //　タイトルを表示する部分に色をつける
                        imageTextFrame1[j].setBackgroundColor(Color.argb(160, 255, 255, 255));
                        imageTextFrame2[j].setBackgroundColor(Color.argb(160, 50, 50, 50));

                        //　画像部分に色をつけ、枠をわかりやすくする
                        imageFrame1[j].setBackgroundColor(Color.argb(160, 255, 255, 255));
                        imageFrame2[j].setBackgroundColor(Color.argb(160, 0, 0, 0));


                        //TextViewを構成し、タイトルの設定を行う
                        imageText[j] = new TextView(mainContext);
                        imageText[j].setLayoutParams(imageTextLayoutParams);

                        if (displayHeight > DISPLAY_HEIGHT_IS_SMALL) {
                            imageText[j].setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);
                        } else {
                            imageText[j].setTextAppearance(mainContext, android.R.style.TextAppearance_Small);
                        }
                        imageText[j].setPadding(4, 4, 4, 4);
                        // The title carries its one-based position, so index 0 shows as "1. "
                        // followed by the entry title.
                        imageText[j].setText(Integer.toString(index + 1) + ". " + mList.get(index).getTitle());
                        imageText[j].setMaxLines(1);
                        imageText[j].setHorizontallyScrolling(true);
                        imageText[j].setFocusable(true);
                        imageText[j].setFocusableInTouchMode(true);
                        imageText[j].setEllipsize(TextUtils.TruncateAt.END);
                        imageText[j].setOnFocusChangeListener(changeFocusCallback);
                        imageText[j].setOnTouchListener(touchCallback);//タッチ時のリスナ
                        imageTextFrame2[j].addView(imageText[j]);

                        //画像を構成し、画像情報を表示のための設定を行う
                        image[j] = new ImageView(mainContext);
                        image[j].setLayoutParams(imageLayoutParams);
                        image[j].setPadding(4, 4, 4, 4);
                        // Only the image, not the title, opens the details; HomeMenu builds the
                        // listener for this index, list and flag.
                        image[j].setOnClickListener(mMenu.showDataDetails(index, mList, mFlag));
                        image[j].setImageBitmap(mList.get(index).getBitmap(mainContext));
                        imageFrame2[j].addView(image[j]);


                        //新着コンテンツの場合は　New の画像を表示する。
                        LinearLayout newTextFrame = new LinearLayout(mainContext);
                        // The params object is shared by every tile, so the same 8 px margins are
                        // set on it each time.
                        newTextFrameFrameParams.setMargins(8, 8, 8, 8);
                        newTextFrame.setLayoutParams(newTextFrameFrameParams);
                        newTextFrame.setGravity(Gravity.LEFT);
                        // This is added after the image in the FrameLayout, so it is drawn on top
                        // of the image, aligned left.
                        imageFrame2[j].addView(newTextFrame);


                        ImageView newText = new ImageView(mainContext);
                        newText.setLayoutParams(newTextLayoutParams);
                        newText.setImageResource(R.drawable.newcontent);
                        // The badge view is created for every entry but attached only when
                        // getIsNew is true.
                        if (mList.get(index).getIsNew())
                            newTextFrame.addView(newText);
                        index++;
                    }
                }

            }
        }
    }

    /**
     * ボタンが押されたときのListener
     *
     * @return ボタンが押されたときの処理
     */
    private OnClickListener deleteButtonListener() {
        // Returns null for any flag other than favorites or history; CreateLayout calls this only
        // for those two flags.
        if (mFlag == Utils.FLAG_FAVORITE) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every favorite through HomeMenu; the view is not rebuilt here.
                    mMenu.deleteAllFavorites();
                }
            };

        } else if (mFlag == Utils.FLAG_HISTORY) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the whole history through HomeMenu.
                    mMenu.deleteAllHistory();
                }
            };
        } else return null;
    }
}
