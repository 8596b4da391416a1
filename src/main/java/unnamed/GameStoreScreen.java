/*
 * Runs a game-store screen with four modes chosen by screenMode: 0 is a tabbed, paged item list
 * with search, 1 is one item's detail page, 2 is a high-score table, and 3 is an SMS send or gift
 * step drawn over the previous screen. onEnter builds the HTTP loaders, widgets and images, then
 * asks for the category list. Requests go through sendRequest, which calls switchMode and
 * applyMode to change mode. For detail, scores and SMS config it skips the request when the cached
 * loader code already matches the wanted item. onResponse parses each reply into categories,
 * items, detail text, scores or SMS config. update runs the timed transitions and key repeat,
 * paint draws by displayMode, and pointer zones are turned into the same command ids that
 * handleKey reads. Icons and screenshots load one at a time: onImageData stores each image and
 * then calls loadImageAt for the next one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;

/**
 * All state lives in instance fields that the event methods share. Many of them act as cache keys
 * or mode flags, so changing one field usually means checking switchMode, applyMode and onResponse
 * as well.
 */
public final class GameStoreScreen
        extends BaseScreen {
    /**
     * One row per score, as [zero-padded rank, name, score], filled by the mode-2 reply. It is
     * null while a request is out or after a failure, and paint then shows statusText instead.
     */
    private String[][]      highScores          = null;
    /**
     * One row per tab, as [id sent as cid, full name, name cut to tabWidth - 12]. It stays null
     * until the first reply arrives, and most input paths treat null as "store not loaded yet".
     */
    private String[][]      categories          = null;

    // TAB
    private int             selectedTab         = 0;
    /**
     * Index of the leftmost of the three tabs on screen. The arrow zones and the tab keys move it
     * so that selectedTab stays visible.
     */
    private int             firstVisibleTab     = 0;
    /**
     * Tab whose items are currently in mainItems. When reloadDelay runs out, update compares it
     * with selectedTab. The starting value of -1 matches no tab.
     */
    private int             currentTab          = -1;
    private int             tabWidth;  // Chiều rộng mỗi Tab
    /**
     * listTop and tabTop move together between 48 and 80 during the search-bar slide, which keeps
     * a 40px gap for the tab row.
     */
    private short           listTop             = 88; // TOP LIST
    private short           itemHeight          = 90; // HEIGHT ITEM
    private short           tabTop              = 48; // TOP TAB
    /**
     * Modes are 0 list, 1 detail, 2 high scores and 3 SMS. applyMode is the only place that
     * changes this field.
     */
    private short           screenMode          = 0;
    /**
     * Matches screenMode, except in mode 3. There it keeps the previous mode, so the SMS buttons
     * are drawn over the list or detail page they were opened from.
     */
    private short           displayMode         = screenMode;
    /**
     * Mode that was active before the last applyMode. Back in modes 2 and 3 returns to it.
     */
    private short           previousMode;
    /**
     * Per mode, holds [scroll Y, content height], saved by applyMode when a mode is left. Row 4
     * holds the main list's values while search results take over the viewport.
     */
    private int             scrollCache[][]     = new int[5][2];
    /**
     * Counts up to 42 and wraps. drawLoadingSpinner shows frame animTick / 3 % 14, so each of the
     * 14 frames lasts 3 ticks.
     */
    private int             animTick            = 0;
    /**
     * Counts up to 15 and wraps, which gives the list-loading strip five frames of 3 ticks each.
     */
    private int             loaderFrame         = 0;
    /**
     * Counts up to 9 and wraps, which gives the search icon three 44px frames of 3 ticks each.
     */
    private int             iconFrame           = 0;
    /**
     * Several transitions share this value: it is the per-tick step of the search-bar slide, the
     * side inset of the search status bar, and the progress of the exit wipe.
     */
    int             slideOffset         = 0;

    /**
     * Besides 0 and 1, state 2 shrinks slideOffset to zero, 3 waits 12 ticks and then redoes the
     * layout, 6 runs the exit wipe, and -1 means no transition is running.
     */
    int transitionState = 0; // 0: trượt xuống, 1: trượt lên
    private int             transitionCounter   = 0;
    /**
     * Counts down once per update tick. selectTab sets it to 10, so several quick tab changes end
     * in one reload of the last selected tab.
     */
    private int             reloadDelay         = 0;
    /**
     * Entry 0 fetches list icons and entry 1 fetches detail screenshots. Each one fetches a single
     * image at a time, and onImageData chains to the next.
     */
    HttpSender[]        imageLoaders;
    /**
     * The index is the request type: 0 category list or page, 1 detail, 2 scores, 3 SMS config, 4
     * search page. switchMode compares codes[0] with the index or tab it wants, and send is given
     * that same value as its first argument.
     */
    HttpSender[]        loaders;
    /**
     * These callbacks are kept so they can be attached again. applyMode restores scrollListener
     * when the list comes back, and setSearchMode gives cancel and submit back to the keyboard
     * after phone entry cleared them.
     */
    private Core.Callback   scrollListener      = null;
    private Core.Callback   cancelCommand       = null;
    private Core.Callback   submitCommand       = null;
    /**
     * One scroll viewport serves every mode. applyMode saves and restores its position, and
     * layoutSoftKeys resizes it for each mode.
     */
    Viewport            itemList;
    private DetailView      detailPanel         = null;
    /**
     * Holds the item index the SMS config belongs to, plus the reply's label and value. An empty
     * value means no config has arrived yet, and both send paths refuse to send in that case.
     */
    Slot       serverConfig        = null;
    /**
     * A non-zero timer means the box is showing. While it shows, touches and the confirm command
     * only close it.
     */
    MessageBox      messageBox          = null;
    Core.TextInputField searchField;
    Core.TextInputField phoneField;
    Core.SoftKeyboard   softKeys;

    // Game
    private Vector          mainItems           = null;  // các object trong category
    /**
     * currentItems is always the same object as mainItems or searchItems, never a copy, so rows
     * that onResponse appends show up in it straight away.
     */
    private Vector          searchItems         = null;  // các object tìm kiếm
    private Vector          currentItems        = null;  // các object hiện tại
    /**
     * Totals reported at the end of each page reply. While a total is 0, sendRequest keeps asking
     * for pages; once the loaded count reaches the total, paging stops.
     */
    private int             mainTotal           = 0;
    private int             searchTotal         = 0;
    /**
     * Page number of the last list request, worked out from the loaded count in sendRequest.
     */
    private int             pageNumber          = 0;
    // Resource
    private Image           starRedImage;
    /**
     * All images are loaded inside one try block in onEnter. If a file fails, that image and every
     * one loaded after it stay null.
     */
    private Image           starBlackImage;
    private Image           defaultImage;
    private Image           loadingImage;
    private Image           tabNextImage;
    private Image           scrollFrameImage;
    private Image           buttonImage;
    private Image           buttonFocusImage;
    private Image           searchIcon;              // Icon Search
    private Image           listLoadingImage;
    /**
     * headerImage and searchBarImage are drawn at runtime by loadHeaderImages to match viewWidth,
     * not loaded as fixed files.
     */
    private Image           headerImage;               // Ảnh phía trên cùng (Logo)
    private Image           searchBarImage;             // Ảnh phía dưới header
    private Image           lineImage;
    /**
     * The border strips are built from tiles of borderImage in loadHeaderImages, in mode 0 only.
     */
    private Image           borderHImage;
    private Image           borderVImage;
    private Image           borderImage;
    private Image           iconBackImage;
    private Image           nextArrowImage;
    private Image           backImage; // back button
    private Image           bframeImage;
    private Image           deleteImage;
    private Image           starDetailImage;
    private Image           jamoImage;
    private Image           backButtonImage;
    private Image           lineDetailImage;
    private int             starsX;  // Vị trí vẽ ngôi sao theo chiều ngang
    private int             textWidth;  // Chiều rộng vùng hiển thị tên game
    /**
     * Position in currentItems of the icon that imageLoaders[0] is fetching. onImageData writes
     * the returned image to this row.
     */
    private int             imageIndex               = 0;
    /**
     * Position of the screenshot that imageLoaders[1] is fetching.
     */
    private int             detailImageIndex    = 0;
    /**
     * Highlighted row of the list. Tapping it again or pressing confirm opens its detail page.
     */
    private int             selectedItem         = 0;
    /**
     * Row that was selected in the main list before search results took over. It is restored when
     * the list leaves search.
     */
    private int             savedSelectedItem          = 0;
    /**
     * statusLines is statusText wrapped to viewWidth - 50. It is drawn in the frame of an empty
     * list.
     */
    private String          statusText               = "";
    /**
     * Text in the tab row while search results are shown, for example the result count and the
     * query.
     */
    String          searchStatus;
    private String[]        statusLines         = null;
    /**
     * Shows the spinner in place of content. switchMode sets it and the reply handlers clear it.
     */
    private boolean         isLoading         = false;
    /**
     * searchMode means the search bar is open. searchActive means the list shows search results.
     * The bar can be open while the main list still shows.
     */
    private boolean         searchMode        = false;
    boolean         searchActive        = false;
    /**
     * Tells whether the keyboard used the last press. onPointerReleased uses it so that the tap
     * which closed the keyboard does not also act on the list.
     */
    private boolean         pressHandled         = false;
    /**
     * True while digits are typed into phoneField in mode 3. handleKey then sends every key to the
     * field.
     */
    private boolean         phoneEntry         = false;

    /**
     * The order matters here. setSearchMode(false) goes into setSearchTab, which reads the
     * loaders, itemList and scrollCache, and layoutSoftKeys reads headerImage, starBlackImage and
     * searchField, so all of these must exist first.
     */
    public final void onEnter()
    {
        setLayout(Core.GameEngine.screenWidth, Core.GameEngine.screenHeight, 0);
        // There are two image loaders and five request loaders, one for each request type. The
        // rest of the class picks them by fixed index.
        imageLoaders = new HttpSender[2];
        for (int i = 0; i < 2; i++) {
            imageLoaders[i] = new HttpSender(this);
        }
        loaders = new HttpSender[5];
        for (int i = 0; i < 5; i++)
        {
            loaders[i] = new HttpSender(this);
        }

        detailPanel = new DetailView(this);
        serverConfig = new Slot(this);
        messageBox = new MessageBox(this);
        mainItems = new Vector();
        searchItems = new Vector();
        // The screen starts on the main list. Only setSearchTab moves currentItems to the search
        // results.
        currentItems = mainItems;

        try
        {
            defaultImage         = Image.createImage("/IGP/default.png");
            starBlackImage       = Image.createImage("/IGP/starBlack.png");
            starRedImage         = Image.createImage("/IGP/starRed.png");
            loadingImage         = Image.createImage("/IGP/loading.png");
            iconBackImage        = Image.createImage("/IGP/iconback.png");
            nextArrowImage          = Image.createImage("/IGP/next.png");
            lineImage            = Image.createImage("/IGP/line.png");
            tabNextImage            = Image.createImage("/IGP/tabnext.png");
            scrollFrameImage       = Image.createImage("/IGP/backSS.png");
            buttonImage         = Image.createImage("/IGP/button1.png");
            buttonFocusImage         = Image.createImage("/IGP/button.png");
            searchIcon      = Image.createImage("/IGP/search.png");
            backImage       = Image.createImage("/IGP/back.png");
            bframeImage       = Image.createImage("/IGP/bframe.png");
            listLoadingImage        = Image.createImage("/IGP/list_loading.png");
            deleteImage        = Image.createImage("/IGP/del.png");
            starDetailImage     = Image.createImage("/IGP/starDetail.png");
            jamoImage       = Image.createImage("/IGP/jamo.png");
            backButtonImage      = Image.createImage("/IGP/back_btn.png");
            lineDetailImage         = Image.createImage("/IGP/line1.png");
        } catch (Exception er) {}

        // The list listener is attached here and again by applyMode, and only in mode 0, so
        // scroll-driven paging only happens on the list.
        itemList = new Viewport(viewWidth, 0, 2);
        itemList.setListener(scrollListener = new SlotCheckAction(this));

        softKeys = new Core.SoftKeyboard();
        softKeys.setSoftLabels("Cancel", "Space", "Search");
        // Cancel and submit run the search. Phone entry sets both actions to null, and
        // setSearchMode puts them back.
        softKeys.setActions(cancelCommand = new ResetAction(this), submitCommand = new StartWaitAction(this));
        searchField = new Core.TextInputField("", 120, 0);
        phoneField = new Core.TextInputField("", 11, 1);

        Core.GameEngine.instance.resetRefresh();
        loadHeaderImages();
        // Turning search off also runs setSearchTab(false). On the empty lists this only sets
        // state and starts transition 1, which ends at once because tabTop is already 48.
        setSearchMode(false);

        // Gửi yêu cầu tải dữ liệu màn hình gốc
        sendRequest((short) 0, 1);
        // This runs after the request is sent. The viewport is positioned while the category reply
        // is still on its way.
        layoutSoftKeys();
    }

    /**
     * Drops the screen's references to widgets, lists and images so they can be collected. The
     * list listener is detached before itemList is dropped.
     */
    public final void releaseResources() {
        (new UpdateThread(this)).start();
        scrollListener = null;
        cancelCommand = null;
        submitCommand = null;
        itemList.clearListener();
        itemList = null;
        detailPanel = null;
        serverConfig = null;
        messageBox = null;
        searchField = null;
        phoneField = null;
        mainItems = null;
        searchItems = null;
        starRedImage = null;
        starBlackImage = null;
        defaultImage = null;
        loadingImage = null;
        tabNextImage = null;
        scrollFrameImage = null;
        buttonImage = null;
        buttonFocusImage = null;
        searchIcon = null;
        listLoadingImage = null;
        headerImage = null;
        searchBarImage = null;
        lineImage = null;
        borderHImage = null;
        borderVImage = null;
        borderImage = null;
        iconBackImage = null;
        nextArrowImage = null;
        backImage = null;
        bframeImage = null;
        deleteImage = null;
        starDetailImage = null;
        jamoImage = null;
        backButtonImage = null;
        lineDetailImage = null;
    }

    public final void layout() {
        // Starts transition 3, so a size change is applied 12 update ticks later rather than
        // inside this call.
        transitionState = 3;
        transitionCounter = 0;
    }

    // ---------- Layout Bố cục ----------
    private void layoutSoftKeys() {
        // Positions the viewport, input field and keyboard for screenMode. Mode 0 reads
        // headerImage and starBlackImage sizes, so those images must be loaded first.
        switch (screenMode)
        {
            case 0: // Danh sách game
                itemList.contentWidth = viewWidth;
                itemList.setViewport(offsetX, listTop, viewWidth, viewHeight - listTop - 10);
                // Three tabs share the width minus a 2px margin on each side. For example, an
                // viewWidth of 240 gives a tabWidth of 78.
                tabWidth = (viewWidth - 4) / 3;
                // With offsetX 0, viewWidth 240 and a 10px star, starsX is 225 and textWidth is
                // 225 - 5 * 15 - 18 = 132. Names wider than that scroll as a marquee.
                starsX = offsetX + viewWidth - 10 - 5;
                textWidth = starsX - 5 * (starBlackImage.getWidth() + 5) - offsetX - 18;
                searchField.setBounds(offsetX + 25, offsetY + headerImage.getHeight() + 5, viewWidth - 55, 25, 1713528);
                // The keyboard is 185px tall on screens under 360px and 252px otherwise.
                softKeys.initBuffer(-1, -1, -1, Core.GameEngine.screenHeight < 360 ? 185 : 252, Core.GameEngine.screenWidth <= 360 ? (byte) 2 : (byte) 0);
                return;
            case 1: // Chi tiết
                itemList.contentWidth = viewWidth;
                // The bottom 30px are left free for the three buttons that paint draws in mode 1.
                itemList.setViewport(offsetX, offsetY, viewWidth, viewHeight - 30);
                layoutDetail();
                return;
            case 2: // Điểm cao
                itemList.contentWidth = viewWidth - 20;
                // The top 85px hold the score title and column headers, and the bottom 43px hold
                // the back button.
                itemList.setViewport(offsetX + 10, offsetY + 85, viewWidth - 20, viewHeight - 85 - 43);
                return;
            case 3: // Gửi SMS
                // The 116px phone field is centered by starting it 58px left of the screen middle.
                phoneField.setBounds((Core.GameEngine.screenWidth >> 1) - 58, offsetY + viewHeight - 32, 116, 25, 1713528);
                // Mode 3 leaves the itemList viewport as it was, because the SMS step draws over
                // the previous screen.
                softKeys.initBuffer(-1, -30, -1, Core.GameEngine.screenHeight < 360 ? 185 : 252, (byte) 3);
                break;
            default:
                break;
        }
    }

    /**
     * threadType is a screen mode. Each case must use the same row strides as paint, or the list
     * will scroll past or short of its content.
     */
    private void updateContentHeight(short threadType) {
        switch (threadType)
        {
            case 0:
                // Each row takes itemHeight plus a 10px gap, so 100px by default. While the active
                // list loader is busy, one expandIncrement is added for the "loading" row.
                itemList.contentHeight = currentItems.size() * (itemHeight + 10) + (loaders[searchActive ? 4 : 0].busy ? itemList.expandIncrement : 0);
                return;

            case 1:
                // Mode 1 adds fixed blocks for header, icon and title to 18px per description
                // line, which is the step paint uses for description text.
                itemList.contentHeight = headerImage.getHeight() + iconBackImage.getHeight() + 80 + 32 + 18 * DetailView.getDescriptionLines(detailPanel).length + 10;
                if (detailPanel.screenshots != null) {
                    for (int i = 0; i < detailPanel.screenshots.length; i++) {
                        // Each screenshot adds its height plus 40: 30 for the frame that
                        // drawImageFrame draws around it, and a 10px gap.
                        itemList.contentHeight += detailPanel.screenshots[i].getHeight() + 10 + 30;
                    }
                }
                return;

            case 2:
                if (highScores != null) {
                    // Each score row is 28px tall, the same stride that paint uses.
                    itemList.contentHeight = highScores.length * 28;
                } else {
                    itemList.contentHeight = 0;
                }
                return;
        }
    }

    /**
     * Builds the header by drawing the logo once and tiling bkg to the right of it up to
     * viewWidth. In mode 0 it also builds the search bar and the tiled border strips.
     */
    private void loadHeaderImages() {
        // Each strip is drawn once into an offscreen image, so paint draws one image instead of
        // tiling every frame. Any load failure stops the build at that point.
        try {
            Image logo         = Image.createImage("/IGP/logo.png");
            Image bkg      = Image.createImage("/IGP/bkg.png");
            headerImage = Image.createImage(viewWidth, logo.getHeight());
            Graphics graphics;
            (graphics = headerImage.getGraphics()).drawImage(logo, 0, 0, 0);
            // The bkg tiles start right after the logo and go on past viewWidth. The last tile is
            // cut off by the image edge.
            for (int x = logo.getWidth(); x < viewWidth; x += bkg.getWidth()) {
                graphics.drawImage(bkg, x, 0, 0);
            }
            switch (screenMode) {
                case 0: {
                    Image searchL          = Image.createImage("/IGP/search_L.png");
                    Image searchC     = Image.createImage("/IGP/search_C.png");
                    Image searchR    = Image.createImage("/IGP/search_R.png");
                    // The search bar is viewWidth - 10 wide. The middle tiles stop 15px short of
                    // the right end, and the right cap is anchored TOP|RIGHT at the full width so
                    // it ends flush.
                    searchBarImage = Image.createImage(viewWidth - 10, searchL.getHeight());
                    Graphics searchGraphics;
                    (searchGraphics = searchBarImage.getGraphics()).drawImage(searchL, 0, 0, 0);
                    for (int x = searchL.getWidth(); x < searchBarImage.getWidth() - 15; x += searchC.getWidth()) {
                        searchGraphics.drawImage(searchC, x, 0, 0);
                    }
                    searchGraphics.drawImage(searchR, searchBarImage.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);

                    borderImage = Image.createImage("/IGP/border.png");
                    borderHImage = Image.createImage(viewWidth - 20, 3);
                    Graphics borderHGraphics = borderHImage.getGraphics();
                    // Copies the 3x3 tile at (6,0) of border.png every 3px across viewWidth - 20.
                    // The result is the top edge that paint and drawFrame use.
                    for (int i = 0; i < borderHImage.getWidth(); i += 3) {
                        borderHGraphics.drawRegion(borderImage, 6, 0, 3, 3, 0, i, 0, 0);
                    }
                    borderVImage = Image.createImage(3, itemHeight);
                    Graphics borderVGraphics = borderVImage.getGraphics();
                    // Copies the 3x3 tile at (6,3) every 3px down itemHeight. The result is a
                    // vertical edge exactly one row tall.
                    for (int i = 0; i < borderVImage.getHeight(); i += 3) {
                        borderVGraphics.drawRegion(borderImage, 6, 3, 3, 3, 0, 0, i, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception er) {
        }
    }

    /**
     * While the soft keyboard is shown it takes every move, and the list does not scroll.
     */
    public final void onPointerHeld(int x, int y) {
        if (softKeys.isShown()) {
            softKeys.handlePointer(x, y);
            return;
        }
        // The list scrolls with the pointer only while the keyboard is hidden.
        itemList.onMove(x, y);
        // A move within 10px of the bottom edge clears the touch-zone pressed flag, so no bottom
        // button shows as held.
        if (y > Core.GameEngine.screenHeight - 10) {
            Core.SoftKeyBar.pointerDown = false;
        }
    }

    /**
     * A press first goes to whichever input field is active, then to the keyboard. A press
     * outside the keyboard closes it, unless it lands in touch zones 5 or 6 (the search bar and
     * the search field).
     */
    public final void onPointerPressed(int type, int x, int y) {
        // The active input field sees the press first, so it can place its cursor even when the
        // keyboard also takes the press.
        if (searchMode) {
            searchField.handlePointer(x, y);
        } else if (phoneEntry) {
            phoneField.handlePointer(x, y);
        }
        if (softKeys.isShown()) {
            // pressHandled records whether the keyboard used the press. onPointerReleased
            // reads it to decide whether a later tap should pass through.
            pressHandled = softKeys.handlePointer(x, y);
            if (!pressHandled) {
                // Zones 5 and 6 count as handled, so the keyboard stays open when the user taps
                // the search bar itself.
                if (Core.SoftKeyBar.pressedButton != 5 && Core.SoftKeyBar.pressedButton != 6) {
                    softKeys.slideOut();
                    onShow();
                } else {
                    pressHandled = true;
                }
            }
            itemList.consumedInput = false;
            return;
        }
        // The list only receives presses while the keyboard is hidden.
        itemList.onPress(x, y);
    }

    public final void onPointerRelease(int x, int y) {
        // With the keyboard shown, a release commits the key under the pointer.
        if (softKeys.isShown()) {
            softKeys.pressSelected();
        }
    }

    public final void onPointerDragged(int button, int x, int y, int duration, int startX, int startY) {
        // Drags go to the list in every mode. onDrag gets the start point and duration so it can
        // apply fling and scroll.
        itemList.onDrag(x, y, duration, startX, startY);
    }

    /**
     * Touch events 0, 1 and 2 are routed into handleKey as commands 19, 20 and 18, so touch and
     * keys share one command path.
     */
    public final void onPointerReleased(int event , int x , int y) {
        // A non-zero timer means a message box is open. Any touch only closes it.
        if (messageBox.timer != 0) {
            messageBox.hide();
            return;
        }
        // Once the exit wipe starts (state 6), all touches are ignored until the screen switches.
        if (transitionState == 6) {
            return;
        }
        // The left, right and center buttons become the same commands as the soft keys. Every
        // other zone, and a plain tap, falls to the mode switch below.
        if (event == 1) {
            handleKey(20);
            return;
        }
        if (event == 0) {
            handleKey(19);
            return;
        }
        if (event == 2) {
            handleKey(18);
            return;
        }
        switch (screenMode) {
            case 0:
                // While the search bar is open, zone 5 clears the query and zone 6 opens the
                // keyboard. Any other tap is swallowed if the keyboard is up, or if it is the tap
                // that just closed it (pressHandled false). pressHandled is then set, so the next
                // tap goes through.
                if (searchMode) {
                    if (event == 5) {
                        searchField.setText("");
                        searchField.updateScroll();
                    } else if (event == 6)
                    {
                        if (!softKeys.isShown())
                        {
                            softKeys.slideIn(-1, -1, true);
                            onShow();
                        }
                        searchField.activate();
                    } else if (softKeys.isShown() || (!softKeys.isShown() && !pressHandled)) {
                        pressHandled = true;
                        return;
                    }
                    pressHandled = true;
                }
                // A tab arrow that cannot move any further becomes -1 and is handled like a plain
                // tap.
                if (event == 3) {
                    if (firstVisibleTab > 0) {
                        firstVisibleTab--;
                        return;
                    }
                    event = -1;
                } else if (event == 4) {
                    // The right arrow works while the last visible tab is not the last category.
                    // With 5 categories, firstVisibleTab can reach 2, which shows tabs 2, 3 and 4.
                    if (firstVisibleTab + 2 < (categories.length - 1)) {
                        firstVisibleTab++;
                        return;
                    }
                    event = -1;
                }
                if (event == -1)
                {
                    // A tap outside the list viewport can only hit the tab row, which lies between
                    // tabTop and 32px below it.
                    if (!itemList.isVisible(y, 0)) {
                        if (y > tabTop && y < tabTop + 32) {
                            // The tab hit is the column index 0..2, clamped because the last tab's
                            // share of (viewWidth - 4)/3 rounding can put x past 3 * tabWidth.
                            int i = x / tabWidth;
                            if (i > 2) {
                                i = 2;
                            }
                            selectTab(firstVisibleTab, firstVisibleTab + i);
                        }
                        return;
                    }
                    // The 3px matches the row offset that paint uses. For contentY 250 the row is
                    // 2 (200..290 in content), so 250 hits; 295 falls in the 10px gap and is
                    // ignored.
                    int contentY = itemList.toContentY(y) - 3;
                    int i = contentY / (itemHeight + 10);
                    if (i >= 0 && i < currentItems.size())
                    {
                        if (x > offsetX + 10 && contentY > i * (itemHeight + 10) && x < offsetX + viewWidth - 10 && contentY < i * (itemHeight + 10) + itemHeight) {
                            // The first tap on a row selects it, and a second tap on the selected
                            // row opens its detail page.
                            if (selectedItem == i) {
                                sendRequest((short) 1, i);
                                return;
                            }
                            selectedItem = i;
                        }
                    }
                    return;
                }
                break;
            case 1: {
                // This box is the back label drawn at the top of the detail page. It is placed at
                // header height + 5 in content, so it scrolls with the page, and tapping it acts
                // as command 20.
                int top = itemList.getScreenY() + headerImage.getHeight() + 5;
                if (x > offsetX + 2
                        && y > top
                        && x < offsetX + DetailView.getLabelWidth(detailPanel)
                        && y < top + 32) {
                    handleKey(20);
                    return;
                }
                break;
            }
            case 3:
                // Zone 7 is the phone field. Tapping it brings the keyboard back if it was hidden.
                if (event == 7 && !softKeys.isShown()) {
                    softKeys.slideIn(-1, -30, true);
                }
                break;
            default:
                break;
        }
    }

    public final void update()
    {
        // Runs once per frame: list physics and message timer first, then the counters, the tab
        // reload, the transitions, and the per-mode key handling.
        itemList.animate();
        messageBox.tick();
        if (isLoading)
        {
            animTick++;
            if (animTick >= 6*7) {
                animTick = 0;
            }
        }
        if (itemList.expanding)
        {
            loaderFrame++;
            if (loaderFrame >= 5*3)
            {
                loaderFrame = 0;
            }
        }
        if (searchMode) {
            iconFrame++;
            if (iconFrame >= 9) {
                iconFrame = 0;
            }
        }
        // The reload runs only when the delay reaches zero and the tab really changed. It clears
        // the list, resets paging and selection, and asks for page 1 of the new tab.
        if (reloadDelay > 0) {
            reloadDelay--;
            if (reloadDelay == 0 && currentTab != selectedTab) {
                currentTab = selectedTab;
                pageNumber = 0;
                selectedItem = 0;
                imageIndex = 0;
                // Resetting the cached indices and the detail, high-score and SMS loader codes to
                // -1 makes switchMode refetch them for the new tab's items.
                detailPanel.itemIndex = serverConfig.index = -1;
                loaders[1].codes[0] = loaders[2].codes[0] = loaders[3].codes[0] = -1;
                // The icon loader is stopped before the rows are removed, so it stops fetching
                // icons for items that are going away.
                imageLoaders[0].stop();
                clearImages(currentItems);
                currentItems.removeAllElements();
                itemList.contentHeight = 0;
                sendRequest((short) 0, 1);
            }
        }

        if (transitionState != -1) {
            switch (transitionState) {
                case 0: // Trượt thanh tìm kiếm xuống
                    if (tabTop < 80) {
                        // Each tick covers half the remaining distance rounded up, which never
                        // overshoots. From 48 the steps are 17, 8, 4, 2 and 1, landing exactly on
                        // 80.
                        slideOffset = (80 - tabTop + 2) >> 1;
                        tabTop += (short) slideOffset;
                        listTop += (short) slideOffset;
                        itemList.setViewport(offsetX, listTop, viewWidth, viewHeight - listTop - 5);
                        break;
                    }
                    // The touch zones moved with the tab row, so onShow rebuilds them once the
                    // slide ends.
                    onShow();
                    transitionState = -1;
                    break;
                case 1: // Trượt thanh tìm kiếm lên
                    if (tabTop > 48) {
                        slideOffset = (tabTop - 48 + 2) >> 1;
                        tabTop -= (short) slideOffset;
                        listTop -= (short) slideOffset;
                        itemList.setViewport(offsetX, listTop, viewWidth, viewHeight - listTop - 5);
                        break;
                    }
                    onShow();
                    transitionState = -1;
                    break;
                case 2:
                    if (slideOffset > 0) {
                        // Removes half of slideOffset, rounded up, each tick. 10 becomes 4, then
                        // 1, then 0.
                        slideOffset -= (slideOffset + 2) >> 1;
                        break;
                    }
                    transitionState = -1;
                    break;
                case 3:
                    // After 12 ticks the layout is redone in dependency order: view size, header
                    // images, widget bounds, then wrapped text. Text is not wrapped while loading,
                    // because the reply wraps its own data.
                    if (transitionCounter < 12) {
                        transitionCounter++;
                        if (transitionCounter == 12) {
                            transitionState = -1;
                            setLayout(Core.GameEngine.screenWidth, Core.GameEngine.screenHeight, 0);
                            loadHeaderImages();
                            layoutSoftKeys();
                            if (!isLoading) {
                                if (screenMode == 0) {
                                    for (int i = 0; i < currentItems.size(); i++) {
                                        prepareItem((GameItem) currentItems.elementAt(i));
                                    }
                                } else if (screenMode == 1) {
                                    refreshDetail();
                                }
                            }
                            messageBox.layout();
                        }
                    }
                    break;
                case 6:
                    if (slideOffset < Core.GameEngine.screenWidth) {
                        // Each tick the wipe grows by an eighth of the width left plus 20px, so it
                        // eases in near the end. When it covers the screen, control passes to the
                        // main menu.
                        slideOffset += ((Core.GameEngine.screenWidth + 12 - slideOffset + 8) >> 3);
                        break;
                    }
                    BaseScreen.switchScreen((short) 1);
                    ((MainMenuScreen) Core.GameEngine.instance.currentScreen).loadMainMenu();
                    MainMenuScreen.state = 2;
                    return;
                default:
                    break;
            }
        }
        if (screenMode == 0) {
            if (searchMode) {
                searchField.tick();
            }
            // Cuộn chữ tên game quá dài
            for (int i = 0; i < currentItems.size(); i++)
            {
                GameItem item;
                if (GameItem.getNameWidth(item = (GameItem) currentItems.elementAt(i)) > textWidth)
                {
                    if (GameItem.getPause(item) > 0)
                    {
                        GameItem.tickPause(item);
                        if (GameItem.getPause(item) == 12) {
                            GameItem.setScrollX(item, 0);
                        }
                    } else if ((GameItem.getScrollX(item) + GameItem.getNameWidth(item)) > textWidth)
                    {
                        GameItem.scrollLeft(item);
                    } else {
                        GameItem.setPause(item, 24);
                    }
                }
            }
            // Key repeat for down: once its state passes 5, the selection moves on every even
            // state value. The scroll target is the row's top, index * 100, with a height of 100.
            if (Core.KeyMapper.getState((short) 13) > 5 && Core.KeyMapper.getState((short) 13) % 2 == 0) {
                if (selectedItem < currentItems.size() - 1)
                {
                    selectedItem++;
                }
                itemList.onScroll(selectedItem * (itemHeight + 10), itemHeight + 10);
                return;
            }
            if (Core.KeyMapper.getState((short) 12) > 5 && Core.KeyMapper.getState((short) 12) % 2 == 0) {
                if (selectedItem > 0) {
                    selectedItem--;
                }
                itemList.onScroll(selectedItem * (itemHeight + 10), itemHeight + 10);
                return;
            }
        } else if (screenMode == 3) {
            // In mode 3, only the phone field's cursor animates, and only during phone entry.
            if (phoneEntry) {
                phoneField.tick();
                return;
            }
        } else {
            // In detail and scores, held up and down keys scroll the content, since there is no
            // selection to move.
            if (Core.KeyMapper.isActive((short) 13)) {
                itemList.scrollDown();
                return;
            }
            if (Core.KeyMapper.isActive((short) 12)) {
                itemList.scrollUp();
            }
        }
    }

    public final void paint(Graphics graphics) {
        // Draws by displayMode, so mode 3 shows the page it was opened from. Bottom buttons follow
        // screenMode, then the message box, then the wipe on top.
        graphics.setColor(0);
        graphics.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        switch (displayMode) {
            case 0: {
                graphics.setColor(4213848);
                graphics.fillRect(offsetX + 1, offsetY + tabTop, viewWidth - 2, viewHeight - tabTop - 1);
                graphics.drawImage(headerImage, offsetX, offsetY, 0);
                if (searchMode) {  // Vẽ thanh tìm kiếm nếu đang ở chế độ tìm kiếm
                    graphics.drawImage(searchBarImage, offsetX + (viewWidth >> 1), offsetY + headerImage.getHeight() + 5, 17);
                    searchField.paint(graphics);
                }
                graphics.setColor(3030085);
                // Before the category list arrives, a blank panel with an optional spinner stands
                // in for tabs and list.
                if (categories == null)
                {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(offsetX + 1, tabTop, viewWidth - 2, viewHeight - tabTop - 1);
                    if (isLoading) {
                        drawLoadingSpinner(graphics);
                    }
                } else if (searchActive) {
                    // In search, a status bar replaces the tabs. It is inset by slideOffset on
                    // each side.
                    graphics.fillRect(offsetX + slideOffset + 2, tabTop + 1, viewWidth - (slideOffset << 1) - 4, 31);
                    BaseScreen.drawSmallText(graphics, searchStatus, (Core.GameEngine.screenWidth >> 1), tabTop + 7, 2, 10606387);
                } else {
                    graphics.fillRect(offsetX + 2, tabTop, viewWidth - 4, 32);
                    // The highlight is drawn only when the selected tab is one of the three on
                    // screen.
                    if (selectedTab >= firstVisibleTab && selectedTab - firstVisibleTab <= 2) {
                        graphics.setColor(4213848);
                        graphics.fillRect(offsetX + 2 + tabWidth * (selectedTab - firstVisibleTab), tabTop, tabWidth + 1, 32);
                    }
                    graphics.setColor(5464169);
                    graphics.drawLine(offsetX + 2, tabTop, offsetX + viewWidth - 2, tabTop);
                    graphics.drawLine(offsetX + viewWidth - 2, tabTop, offsetX + viewWidth - 2, tabTop + 32 - 1);
                    graphics.drawImage(lineImage, offsetX + tabWidth, tabTop, 0);
                    graphics.drawImage(lineImage, offsetX + 2 * tabWidth, tabTop, 0);
                    // These arrow conditions match the checks in onPointerReleased, so an arrow
                    // shows exactly when tapping it can move the tabs.
                    if (firstVisibleTab > 0) {
                        graphics.drawRegion(tabNextImage, 0, 0, 4, 6, 0, offsetX + 5, tabTop + 16, Graphics.LEFT | Graphics.VCENTER);
                    }
                    if (firstVisibleTab + 2 < categories.length - 1) {
                        graphics.drawRegion(tabNextImage, 4, 0, 4, 6, 0, offsetX + viewWidth - 5, tabTop + 16, Graphics.RIGHT | Graphics.VCENTER);
                    }
                    // Each tab name is drawn twice: first in gray 1px lower-right as a shadow,
                    // then in white or the selected color. The loop needs at least three
                    // categories.
                    for (int tabIndex = firstVisibleTab; tabIndex < firstVisibleTab + 3; tabIndex++) {
                        BaseScreen.drawSmallText(graphics, categories[tabIndex][2], offsetX + (tabIndex - firstVisibleTab) * tabWidth + (tabWidth >> 1) + 1, tabTop + 7 + 1, 2, 0x999999);
                        BaseScreen.drawSmallText(graphics, categories[tabIndex][2], offsetX + (tabIndex - firstVisibleTab) * tabWidth + (tabWidth >> 1), tabTop + 7, 2, (tabIndex == selectedTab ? 11860773 : 0xFFFFFF));
                    }
                }
                // Cắt vùng hiển thị và vẽ danh sách items
                itemList.applyClip(graphics);
                // A loaded store with no rows shows a frame holding either the spinner or the
                // wrapped status lines.
                if (categories != null && currentItems.isEmpty()) {
                    drawFrame(graphics, offsetX + 10, itemList.getViewY() + 3, viewWidth - 20, viewHeight - itemList.getViewY() - 10 - 5, 0xFFFFFF);
                    // The clip shrinks by 10px at the top and 5px at the bottom, so status text
                    // stays inside the frame.
                    graphics.setClip(graphics.getClipX(), graphics.getClipY() + 10, graphics.getClipWidth(), graphics.getClipHeight() - 15);
                    if (itemList.expanding) {
                        drawLoadingSpinner(graphics);
                    } else if (statusLines != null) {
                        for (int i = 0; i < statusLines.length; i++) {
                            BaseScreen.drawSmallText(graphics, statusLines[i], (Core.GameEngine.screenWidth >> 1), itemList.getScreenY() + 20 + i * 20, 2, 4213848);
                        }
                    }
                } else {
                    // Rows that are not visible are skipped but still advance paintY by 100, so
                    // every row's position depends only on its index.
                    int row = 0;
                    int paintY = itemList.getScreenY() + 3;
                    // row is the item index and paintY is its screen top. Rows outside the
                    // viewport are skipped but still advance by the 100px stride.
                    while (row < currentItems.size()) {
                        if (itemList.isVisible(paintY, itemHeight)) {
                            graphics.drawImage(borderHImage, offsetX + 10 + 3, paintY - 3, 0);
                            // Transforms 3, 5 and 6 are the MIDP 180, 90 and 270 degree rotations.
                            // One corner tile and two strips make every edge and corner of the row
                            // frame.
                            graphics.drawRegion(borderHImage, 0, 0, borderHImage.getWidth(), borderHImage.getHeight(), 3, offsetX + 10 + 3, paintY + itemHeight + 1, 0);
                            graphics.drawImage(borderVImage, offsetX + 10 - 3, paintY + 3, 0);
                            graphics.drawRegion(borderVImage, 0, 0, borderVImage.getWidth(), borderVImage.getHeight(), 3, offsetX + viewWidth - 10 + 1, paintY + 3, 0);
                            graphics.drawRegion(borderImage, 0, 0, 6, 6, 0, offsetX + 10 - 3, paintY - 3, 0);
                            graphics.drawRegion(borderImage, 0, 0, 6, 6, 6, offsetX + 10 - 3, paintY + itemHeight - 2, 0);
                            graphics.drawRegion(borderImage, 0, 0, 6, 6, 5, offsetX + viewWidth - 10 - 2, paintY - 3, 0);
                            graphics.drawRegion(borderImage, 0, 0, 6, 6, 3, offsetX + viewWidth - 10 - 2, paintY + itemHeight - 2, 0);
                            // The selected row is filled with the accent color, and its summary
                            // text is drawn in white instead of black.
                            if (selectedItem == row) {
                                graphics.setColor(6981278);
                                graphics.fillRect(offsetX + 10, paintY, viewWidth - 20, itemHeight);
                                graphics.setColor(11926566);
                                graphics.drawRect(offsetX + 10, paintY, viewWidth - 20, itemHeight);
                            } else {
                                graphics.setColor(0xFFFFFF);
                                graphics.fillRect(offsetX + 10, paintY, viewWidth - 20, itemHeight);
                                graphics.setColor(6981278);
                                graphics.drawRect(offsetX + 10, paintY, viewWidth - 20, itemHeight);
                            }
                            GameItem item = (GameItem) currentItems.elementAt(row);
                            // The name is clipped to textWidth while it scrolls, then the list
                            // clip is restored for the rest of the row.
                            graphics.setClip(offsetX + 10 + 8, graphics.getClipY(), textWidth, graphics.getClipHeight());
                            BaseScreen.drawLargeText(graphics, item.name, (offsetX + 10 + 8 + GameItem.getScrollX(item)), paintY + 7, 0, 5995928);
                            itemList.applyClip(graphics);
                            // Five empty stars are drawn right-aligned, going left from starsX.
                            // The first rating stars are then drawn over them in red.
                            for (int i = 0; i < 5; i++) {
                                graphics.drawImage(starBlackImage, starsX - i * (starBlackImage.getWidth() + 5), paintY + 5, Graphics.TOP | Graphics.RIGHT);
                            }
                            for (int i = 0; i < item.rating; i++) {
                                graphics.drawImage(starRedImage, starsX - i * (starBlackImage.getWidth() + 5), paintY + 5, Graphics.TOP | Graphics.RIGHT);
                            }
                            graphics.setColor(13487565);
                            // The icon sits in a gray 48x48 cell, centered and clipped, so icons
                            // of any size stay inside the cell.
                            graphics.fillRect(offsetX + 10 + 10, paintY + 30, 48, 48);
                            itemList.clipToRect(graphics, offsetX + 10 + 10, paintY + 30, 48, 48);
                            graphics.drawImage(item.icon, offsetX + 10 + 10 + 24, paintY + 30 + 24, Graphics.HCENTER | Graphics.VCENTER);
                            itemList.applyClip(graphics);
                            graphics.drawImage(iconBackImage, offsetX + 10 + 4, paintY + 23, 0);
                            if (GameItem.getSummaryLines(item) != null) {
                                int length;
                                // At most three summary lines are drawn, 16px apart. prepareItem
                                // has already ended the third with an ellipsis when there are
                                // more.
                                if ((length = GameItem.getSummaryLines(item).length) > 3) {
                                    length = 3;
                                }
                                for (int i = 0; i < length; i++) {
                                    BaseScreen.drawSmallText(graphics, GameItem.getSummaryLines(item)[i], offsetX + 10 + iconBackImage.getWidth() + 10, paintY + 30 + (i << 4), 0, (selectedItem == row ? 0xFFFFFF : 0));
                                }
                            }
                            // The arrow image holds two 8px frames. The second one, at x = 8,
                            // marks the selected row.
                            graphics.drawRegion(nextArrowImage, (selectedItem == row ? 8 : 0), 0, 8, 19, 0, offsetX + viewWidth - 10 - 5, paintY + 20 + ((itemHeight - 20) >> 1), Graphics.RIGHT | Graphics.VCENTER);
                        }
                        row++;
                        paintY += itemHeight + 10;
                    }
                    if (itemList.expanding && itemList.contentHeight > 0) {
                        // The loading row sits in the last expandIncrement of the content, which
                        // updateContentHeight reserved.
                        int loadY = itemList.getScreenY() + itemList.contentHeight - itemList.expandIncrement;
                        drawFrame(graphics, offsetX + 10, loadY, viewWidth - 20, itemList.expandIncrement, 0xFFFFFF);
                        // The loading strip shows frame (loaderFrame / 3 % 5) * 16 of a 16px-wide
                        // strip image.
                        graphics.drawRegion(listLoadingImage, (loaderFrame / 3 % 5) << 4, 0, 16, 11, 0, (Core.GameEngine.screenWidth >> 1) - 40, loadY + (itemList.expandIncrement >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        BaseScreen.drawSmallText(graphics, "loading - - -", (Core.GameEngine.screenWidth >> 1) + 10, loadY + 8, 2, 5995928);
                    }
                }
                BaseScreen.clipToScreen(graphics);
                softKeys.paint(graphics);
                break;
            }
            // Chi tiết game
            case 1:
            {
                // Everything in the detail page is placed from itemList.getScreenY(), so the
                // header and tab bar scroll with the content.
                int viewTop = itemList.getScreenY();
                graphics.setColor(0);
                graphics.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
                graphics.drawImage(headerImage, offsetX, viewTop, 0);
                int y = viewTop + (headerImage.getHeight() + 5);
                graphics.setColor(4213848);
                graphics.fillRect(offsetX + 1, y, viewWidth - 2, viewHeight - 1 - y);
                graphics.setColor(3030085);
                // The label box is getLabelWidth wide. The back-tap test in onPointerReleased uses
                // the same box.
                graphics.fillRect(offsetX + 2, y, DetailView.getLabelWidth(detailPanel) - 2, 32);
                graphics.setColor(5464169);
                graphics.drawLine(offsetX + 2, y, offsetX + viewWidth - 2, y);
                graphics.drawLine(offsetX + viewWidth - 2, y, offsetX + viewWidth - 2, y + 32 - 1);
                graphics.drawImage(lineDetailImage, offsetX + DetailView.getLabelWidth(detailPanel), y, 0);
                // Nút quay lại
                graphics.drawImage(backButtonImage, offsetX + 5, y + 16, Graphics.VCENTER | Graphics.LEFT);
                BaseScreen.drawSmallText(graphics, detailPanel.categoryLabel, offsetX + 25, y + 8, 0, 0xFFFFFF);
                BaseScreen.drawSmallText(graphics, detailPanel.titleText, DetailView.getLabelWidth(detailPanel) + 10, y + 8, 0, 11860773);
                y += 34;
                // Short screens, 220px tall or less, get a 5px margin instead of 10.
                int pad = (Core.GameEngine.screenHeight <= 220) ? 5 : 10;
                drawFrame(graphics, offsetX + pad, y + 5, viewWidth - pad * 2, offsetY + viewHeight - y - 10, 0xFFFFFF);
                graphics.setClip(offsetX, offsetY, viewWidth, viewHeight - 30);
                graphics.setColor(13487565);
                graphics.fillRect(offsetX + 20, y + 15, 48, 48);
                itemList.clipToRect(graphics, offsetX + 20, y + 15, 48, 48);
                graphics.drawImage(detailPanel.item.icon, offsetX + 24 + 20, y + 15 + 24, Graphics.HCENTER | Graphics.VCENTER);
                itemList.applyClip(graphics);
                graphics.drawImage(iconBackImage, offsetX + 55 + 20, y + 8, Graphics.TOP | Graphics.RIGHT);
                int iconX = offsetX + iconBackImage.getWidth() + ((Core.GameEngine.screenHeight <= 220) ? 20 : 25);
                if (DetailView.getNameLines(detailPanel) != null)
                {
                    // One name line gets a 15px top gap and more lines get 12px, then each line
                    // advances 17px.
                    y += ((DetailView.getNameLines(detailPanel).length == 1) ? 15 : 12);
                    for (int i = 0; i < DetailView.getNameLines(detailPanel).length; i++, y += 17)
                    {
                        BaseScreen.drawLargeText(graphics, DetailView.getNameLines(detailPanel)[i], iconX, y, 0, 5996441);
                    }
                } else {
                    y += 12;
                }
                // starDetailImage holds two 14x12 halves. The right half is drawn five times as
                // the empty row, and the left half over the first rating stars.
                for (int i = 0; i < 5; i++) {
                    graphics.drawRegion(starDetailImage, 14, 0, 14, 12, 0, iconX + i * 14, y, Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < detailPanel.item.rating; i++) {
                    graphics.drawRegion(starDetailImage, 0, 0, 14, 12, 0, iconX + i * 14, y, Graphics.TOP | Graphics.LEFT);
                }
                y += 15;
                BaseScreen.drawSmallText(graphics, "Lượt tải: ", iconX, y, 0, 4213848);
                BaseScreen.drawSmallText(graphics, "" + detailPanel.item.downloads, iconX + 50, y, 0, 4213848);
                y += 30;
                // While the detail reply is pending, the spinner replaces the description and
                // screenshots. The header part above still shows the list item's data.
                if (isLoading && screenMode == 1)
                {
                    drawLoadingSpinner(graphics);
                    break;
                }
                BaseScreen.drawLargeText(graphics, "Giới thiệu", offsetX + 20, y, 0, 4214361);
                y += Core.GameEngine.instance.bigFont.getGlyphSize() + 10;
                if (DetailView.getDescriptionLines(detailPanel) != null) {
                    for (int i = 0; i < DetailView.getDescriptionLines(detailPanel).length; i++, y += 18)
                    {
                        // Description lines advance 18px whether drawn or not, which matches
                        // updateContentHeight.
                        if (itemList.isVisible(y, 18)) {
                            BaseScreen.drawSmallText(graphics, DetailView.getDescriptionLines(detailPanel)[i], offsetX + 20, y, 0, 0);
                        }
                    }
                }
                y += 10;
                // HÌNH ẢNH
                if (detailPanel.screenshots != null) {
                    BaseScreen.drawLargeText(graphics, "Hình ảnh", offsetX + 20, y, 0, 4214361);
                    y += Core.GameEngine.instance.bigFont.getGlyphSize() + 10;
                    for (int i = 0; i < detailPanel.screenshots.length; i++) {
                        // The visibility test covers the image plus its 30px of frame, and each
                        // screenshot then advances its height plus 40.
                        if (itemList.isVisible(y, detailPanel.screenshots[i].getHeight() + 30)) {
                            drawImageFrame(graphics, detailPanel.screenshots[i], y);
                        }
                        y += detailPanel.screenshots[i].getHeight() + 30 + 10;
                    }
                }
                break;
            }
            // Điểm cao
            case 2:
            {
                graphics.setColor(4213848);
                graphics.fillRect(offsetX, offsetY, viewWidth, viewHeight);
                int y = offsetY + 7;
                // The scores page is a framed panel with a logo, a white rounded list area and a
                // rounded title pill.
                drawFrame(graphics, offsetX + 5, y, viewWidth - 10, offsetY + viewHeight - y - 5, 14606046);
                graphics.drawImage(jamoImage, (Core.GameEngine.screenWidth >> 1), y + 6, Graphics.TOP | Graphics.HCENTER);
                y += 25;
                graphics.setColor(0xFFFFFF);
                graphics.fillRoundRect(offsetX + 10, y + 7 + 10, viewWidth - 20, viewHeight - y - 50, 20, 20);
                graphics.setColor(0xCCCCCC);
                graphics.drawRoundRect(offsetX + 10, y + 7 + 10, viewWidth - 20, viewHeight - y - 50, 20, 20);
                graphics.setColor(0xFFFFFF);
                graphics.fillRoundRect((Core.GameEngine.screenWidth >> 1) - 40, y + 3 + 7, 80, 20, 16, 16);
                graphics.setColor(0xCCCCCC);
                graphics.drawRoundRect((Core.GameEngine.screenWidth >> 1) - 40, y + 3 + 7, 80, 20, 16, 16);
                BaseScreen.drawLargeText(graphics, "ĐIỂM CAO", (Core.GameEngine.screenWidth >> 1), y + 3 + 10, 2, 7500402);
                if (isLoading)
                {
                    drawLoadingSpinner(graphics);
                    break;
                }
                BaseScreen.drawLargeText(graphics, "Hạng", offsetX + 20, y + 7 + 25, 0, 6981278);
                BaseScreen.drawLargeText(graphics, "Tên", offsetX + 60, y + 7 + 25, 0, 6981278);
                BaseScreen.drawLargeText(graphics, "Điểm", offsetX + viewWidth - 15, y + 7 + 25, 1, 6981278);
                // Draw score list
                itemList.applyClip(graphics);
                if (highScores == null) {
                    BaseScreen.drawSmallText(graphics, statusText, (Core.GameEngine.screenWidth >> 1), itemList.getScreenY() + ((Core.GameEngine.screenHeight - itemList.getScreenY() - 50) >> 1), 2, 0xAAAAAA);
                    break;
                }
                int row = 0;
                // The 28px row centers one big-font line. With a 16px glyph, the text sits 6px
                // below the row top.
                int paintY = itemList.getScreenY() + ((28 - Core.GameEngine.instance.bigFont.getGlyphSize()) >> 1);
                while (row < highScores.length) {
                    // The visibility test uses the row top, that is paintY minus the centering
                    // offset, not the text position.
                    if (itemList.isVisible(paintY - ((28 - Core.GameEngine.instance.bigFont.getGlyphSize()) >> 1), 28)) {
                        graphics.setColor(0xEEEEEE);
                        graphics.drawRect(offsetX, paintY - ((28 - Core.GameEngine.instance.bigFont.getGlyphSize()) >> 1) + 2, viewWidth, 24);
                        BaseScreen.drawSmallText(graphics, highScores[row][0], offsetX + 45, paintY, 1, 0xAAAAAA);
                        BaseScreen.drawSmallText(graphics, highScores[row][1], offsetX + 60, paintY, 0, 0x555555);
                        BaseScreen.drawSmallText(graphics, highScores[row][2], offsetX + viewWidth - 15, paintY, 1, 0x000000);
                    }
                    row++;
                    paintY += 28;
                }
                break;
            }
            default:
                break;
        }
        // In mode 3 the keyboard is painted only during phone entry. Its actions were cleared, so
        // it only feeds the phone field.
        if (screenMode == 3) {
            BaseScreen.clipToScreen(graphics);
            if (phoneEntry) {
                softKeys.paint(graphics);
            }
        }

        // The clip is reset to the full screen so the bottom buttons can sit outside the viewport.
        graphics.setClip(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        if (screenMode == 0) {
            if (!softKeys.isShown()) {
                // Without touch input, an active search field shows hints for back, search and
                // delete instead of the normal icons.
                if (!Core.GameEngine.touchScreen && searchMode && searchField.active)
                {
                    graphics.drawImage(backImage, offsetX, offsetY + viewHeight + 2, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawRegion(searchIcon, 0, 0, 44, 44, 0, (Core.GameEngine.screenWidth >> 1), offsetY + viewHeight, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(deleteImage, offsetX + viewWidth, offsetY + viewHeight, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    if (categories != null) {
                        // The search icon cycles through three 44px frames while the bar is open,
                        // and shows only once categories exist.
                        graphics.drawRegion(searchIcon, (searchMode ? ((iconFrame / 3) % 3) * 44 : 0), 0, 44, 44, 0, offsetX, offsetY + viewHeight, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    graphics.drawImage(backImage, offsetX + viewWidth, offsetY + viewHeight + 2, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        } else if (screenMode == 2) {
            drawButton(graphics, "Trở về", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 2,
                    (Core.GameEngine.screenWidth >> 1), offsetY + viewHeight - 29, 2, 2);
        } else if (screenMode == 3) {
            int centerX = Core.GameEngine.screenWidth >> 1;
            // Buttons sit 22px above the bottom on screens 220px tall or less, and 30px above
            // otherwise.
            int btnY = (Core.GameEngine.screenHeight <= 220) ? 22 : 30;
            if (!phoneEntry) {
                drawButton(graphics, "< Tải", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 0, centerX - 10, offsetY + viewHeight - btnY, 1, 0);
                drawButton(graphics, "Hủy >", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 1, centerX + 11, offsetY + viewHeight - btnY, 0, 1);
                drawButton(graphics, "Tặng bạn", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 2, centerX, offsetY + viewHeight - btnY, 2, 2);
            } else {
                drawButton(graphics, Core.GameEngine.touchScreen ? "< Tặng" : "< Hủy", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 0, centerX - 25, offsetY + viewHeight - btnY, 1, 0);
                drawButton(graphics, Core.GameEngine.touchScreen ? "Hủy >" : "Xóa >", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 1, centerX + 21, offsetY + viewHeight - btnY, 0, 1);
                // A label of spaces draws a wide empty button, and the phone field is painted on
                // top of it.
                drawButton(graphics, "                                  ", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 2, centerX, offsetY + viewHeight - btnY, 2, 2);
                phoneField.paint(graphics);
            }
        } else if (screenMode == 1) {
            int centerX = Core.GameEngine.screenWidth >> 1;
            int btnY = (Core.GameEngine.screenHeight <= 220) ? 22 : 30;
            drawButton(graphics, "Tải", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 0, centerX - 26, offsetY + viewHeight - btnY, 1, 2);
            drawButton(graphics, "Trở về", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 1, centerX + 27, offsetY + viewHeight - btnY, 0, 2);
            drawButton(graphics, "Điểm cao", Core.SoftKeyBar.pointerDown && Core.SoftKeyBar.pressedButton == 2, centerX, offsetY + viewHeight - btnY, 2, 2);
        }
        messageBox.paint(graphics);

        if (transitionState == 6) {
            graphics.setColor(0x000000);
            // The screen is cut into 32 bands. Even bands grow from the left and odd bands from
            // the right, both driven by slideOffset.
            int blockHeight = Core.GameEngine.screenHeight >> 5;
            for (int i = 0; i < 32; i++) {
                if (i % 2 == 0) {
                    graphics.fillRect(i * (i >> 2) - slideOffset, i * (blockHeight + 1), i * i + 2 * slideOffset, blockHeight + 1);
                } else {
                    graphics.fillRect(Core.GameEngine.screenWidth - slideOffset + i * (i - 18), i * (blockHeight + 1), slideOffset - 64, blockHeight);
                }
            }
        }
    }

    /**
     * Command ids: 18 is confirm (center), 19 the left soft key, 20 the right soft key or back, 14
     * and 15 change tab, and 0 to 9 are digits. Key states 12 and 13 are up and down.
     */
    public final void handleKey(int commandId) {
        // While the message box shows, only confirm reaches it, and it only closes the box. Other
        // commands fall through.
        if (messageBox.timer != 0 && commandId == 18) {
            messageBox.hide();
            return;
        }
        if (transitionState == 6) {
            return;
        }

        switch (screenMode)
        {
            case 0:
                // On keypad devices, a digit opens the search bar or re-activates the field, and
                // then still passes on to the field below.
                if (!Core.GameEngine.touchScreen && categories != null && commandId >= 0 && commandId <= 9) {
                    if (!searchMode) {
                        setSearchMode(true);
                    } else if (!searchField.active) {
                        searchField.activate();
                    }
                }
                if (commandId == 19) {
                    if (categories != null) {
                        setSearchMode(!searchMode);
                        return;
                    }
                    break;
                }
                if (commandId == 20) {
                    // Right or back leaves the store when there is nothing to back out of: no
                    // categories, no search bar, or no results with a field state where back means
                    // exit.
                    if (categories == null || !searchMode || (!searchActive && ((searchField.active && Core.GameEngine.touchScreen && !softKeys.isShown()) || (!searchField.active && !Core.GameEngine.touchScreen)))) {
                        transitionState = 6;
                        slideOffset = 0;
                        return;
                    }
                    // On touch devices, with the keyboard up, the right key submits the search.
                    if (searchMode && searchField.active && Core.GameEngine.touchScreen && softKeys.isShown()) {
                        submitCommand.onAction();
                        return;
                    }
                    // When results are shown, right or back returns to the main list and keeps the
                    // search bar open.
                    if (searchActive && (Core.GameEngine.touchScreen || (!Core.GameEngine.touchScreen && !searchField.active))) {
                        setSearchTab(false);
                        return;
                    }
                }
                if (categories == null) {
                    return;
                }
                // The active field gets every key. On keypad devices, confirm also submits the
                // query.
                if (searchMode && searchField.active) {
                    searchField.handleKey(commandId);
                    if (commandId == 18 && !Core.GameEngine.touchScreen) {
                        submitCommand.onAction();
                        return;
                    }
                }
                if (!softKeys.isShown()) {
                    if (commandId == 18) {
                        sendRequest((short) 1, selectedItem);
                    } else if (commandId == 15 && !searchActive) {
                        if (selectedTab + 1 < categories.length) {
                            int i = selectedTab + 1;
                            // Moving right keeps the new tab in the middle of the three, or
                            // rightmost when it is the last. With 5 tabs and tab 3 selected,
                            // moving to 4 shows tabs 2 to 4.
                            selectTab((i == categories.length - 1 ? categories.length - 3 : i - 1), i);
                        }
                    } else if (commandId == 14 && !searchActive && selectedTab > 0) {
                        int i = selectedTab - 1;
                        // Moving left shows the new tab in the middle, except tab 0, which stays
                        // leftmost.
                        selectTab((i == 0 ? 0 : i - 1), i);
                    }
                    // Down moves the selection and scrolls it into view. At the last row it does
                    // nothing more.
                    if (Core.KeyMapper.isActive((short) 13)) {
                        if (selectedItem < currentItems.size() - 1) {
                            selectedItem++;
                            itemList.onScroll(selectedItem * (itemHeight + 10), itemHeight + 10);
                            return;
                        }
                        break;
                    }
                    // Up at the first row, with the search bar open, moves focus back to the
                    // search field.
                    if (Core.KeyMapper.isActive((short) 12)) {
                        if (selectedItem > 0) {
                            selectedItem--;
                            itemList.onScroll(selectedItem * (itemHeight + 10), itemHeight + 10);
                            return;
                        }
                        if (searchMode) {
                            searchField.activate();
                            return;
                        }
                    }
                }
                break;
            case 1:
                // In detail, the right key goes back, the center key opens scores, and the left
                // key fetches the SMS config, each for the item shown.
                if (commandId == 20) {
                    requestScreen((short) 0);
                    return;
                }
                if (commandId == 18) {
                    sendRequest((short) 2, detailPanel.itemIndex);
                    return;
                }
                if (commandId == 19) {
                    sendRequest((short) 3, detailPanel.itemIndex);
                    return;
                }
                break;
            case 2:
                if (commandId == 18) {
                    requestScreen(previousMode);
                    return;
                }
                break;
            case 3:
                // Before phone entry, the right key goes back, confirm starts the gift flow, and
                // the left key sends the purchase SMS. Sending needs a config value from the
                // server.
                if (!phoneEntry) {
                    if (commandId == 20) {
                        requestScreen(previousMode);
                        return;
                    }
                    // Confirm starts the gift flow. The keyboard actions are cleared because phone
                    // input is read in handleKey, not through the search actions.
                    if (commandId == 18) {
                        phoneEntry = true;
                        softKeys.setActions(null, null);
                        softKeys.slideIn(-1, -30, true);
                        phoneField.setText("");
                        phoneField.activate();
                        onShow();
                        return;
                    }
                    if (commandId == 19) {
                        if (serverConfig.value.length() == 0) {
                            messageBox.show("Server đang bận. Vui lòng chờ phản hồi...");
                            return;
                        }
                        // The SMS body is the config label and its target is the config value. The
                        // success and failure callbacks report the result once the screen has
                        // already gone back.
                        Core.PurchaseState.send(serverConfig.label, serverConfig.value, new SmsSentAction(this), new DownloadFailAction(this));
                        requestScreen(previousMode);
                    }
                    return;
                }
                // During phone entry, every key goes to the field first, and the field is kept
                // active.
                phoneField.handleKey(commandId);
                phoneField.active = true;
                // Phone entry ends on the right key for touch and the left key for keypads, which
                // matches the button labels paint draws for each.
                if ((Core.GameEngine.touchScreen && commandId == 20) || (!Core.GameEngine.touchScreen && commandId == 19)) {
                    phoneEntry = false;
                    onShow();
                    return;
                }
                // Only confirm, or the left key on touch devices, goes on to the send. Any other
                // key has already been typed into the field.
                if ((!Core.GameEngine.touchScreen || commandId != 19) && commandId != 18) {
                    return;
                }
                String phone; int result;
                // Fewer than 10 characters is rejected. The field holds at most 11, so 10 or 11
                // are accepted.
                if ((phone = phoneField.getText().trim()).length() < 10) {
                    messageBox.show("Số điện thoại không đúng!\nPhải 10 hoặc 11 số và chỉ chấp nhận nhập ký số từ 0-9");
                    result = 0;
                } else if (serverConfig.value.length() == 0) {
                    messageBox.show("Server đang bận. Vui lòng chờ phản hồi...");
                    result = 0;
                } else {
                    // The body for a gift is the label, a space and the friend's number.
                    Core.PurchaseState.send(new StringBuffer().append(serverConfig.label).append(" ").append(phone).toString(), serverConfig.value, new SendAppSuccessAction(this), new SendFailAction(this));
                    requestScreen(previousMode);
                    result = 1;
                }
                // phoneEntry stays on after an error so the number can be corrected, and ends only
                // after a send.
                if (result != 0) {
                    phoneEntry = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the touch zones for the current mode. Zone ids match onPointerReleased: 0, 1 and 2
     * are buttons, 3 and 4 are tab arrows, 5 and 6 are search parts, and 7 is the phone field.
     */
    public final void onShow()
    {
        // Zones are rebuilt from scratch, so any change of mode, keyboard or search state must
        // call this method afterwards.
        Core.SoftKeyBar.clear();

        if (screenMode == 0) {
            if (searchMode) {
                // Zone 5 covers the right end of the search bar where the delete tap lands, and
                // zone 6 covers the field itself.
                Core.SoftKeyBar.addKey(5, offsetX + viewWidth - 40, headerImage.getHeight(), 50, searchBarImage.getHeight() + 10);
                Core.SoftKeyBar.addKey(6, searchField.fieldX - 10, searchField.fieldY, searchField.fieldWidth, searchField.fieldHeight);
            }
            // Bottom zones exist only while the keyboard is hidden. The left button (zone 0) needs
            // categories, because it toggles search.
            if (!softKeys.isShown()) {
                if (categories != null) {
                    Core.SoftKeyBar.addKey(0, offsetX, offsetY + viewHeight - 35, 50, 35);
                }
                Core.SoftKeyBar.addKey(1, offsetX + viewWidth - 50, offsetY + viewHeight - 35, 50, 35);
                if (!searchActive && categories != null) {
                    Core.SoftKeyBar.addKey(3, offsetX + 2, tabTop, 15, 32);
                    Core.SoftKeyBar.addKey(4, offsetX + viewWidth - 20, tabTop, 15, 32);
                    return;
                }
            }
        } else if (screenMode == 2) {
            Core.SoftKeyBar.addKey(2, (Core.GameEngine.screenWidth >> 1) - 45, offsetY + viewHeight - 35, 90, 30);
        } else if (screenMode == 1 || screenMode == 3) {
            int centerX = Core.GameEngine.screenWidth >> 1;
            // During phone entry, zone 7 is the wide middle button under the phone field.
            if (screenMode == 3 && phoneEntry) {
                Core.SoftKeyBar.addKey(0, centerX - 130, offsetY + viewHeight - 35, 70, 30);
                Core.SoftKeyBar.addKey(1, centerX + 60, offsetY + viewHeight - 35, 70, 30);
                Core.SoftKeyBar.addKey(7, centerX - 60, offsetY + viewHeight - 35, 120, 30);
                return;
            }
            // Left is zone 0, center zone 2, right zone 1, which map to commands 19, 18 and 20.
            Core.SoftKeyBar.addKey(0, centerX - 110, offsetY + viewHeight - 35, 70, 30);
            Core.SoftKeyBar.addKey(2, centerX - 40, offsetY + viewHeight - 35, 80, 30);
            Core.SoftKeyBar.addKey(1, centerX + 40, offsetY + viewHeight - 35, 70, 30);
        }
    }

    private void drawButton(Graphics graphics, String label, boolean focused, int buttonX, int y, int lineAlign, int textAlign) {
        int width;
        // Width is the label width plus 14, but at least 80.
        if ((width = (Core.GameEngine.instance.mediumFont.getStringWidth(label) + 14)) < 80) {
            width = 80;
        }

        // lineAlign 2 centers the button on buttonX, 1 puts its right edge there, and anything
        // else puts its left edge there.
        int drawX = lineAlign == 2 ? buttonX - (width >> 1) : lineAlign == 1 ? buttonX - width : buttonX;

        graphics.drawRegion(focused ? buttonFocusImage : buttonImage, 0, 0, 8, 21, 0, drawX, y, 0);

        int pieceX = 8;
        // 8px caps come from source x 0 and 28, and the middle is tiled from 16px at x = 8. The
        // first middle tile takes the remainder. For width 90 the middle is 74, tiled as 10 + 16 *
        // 4.
        int step = (width - 16) % 16;

        while (pieceX < width - 8) {
            graphics.drawRegion(focused ? buttonFocusImage : buttonImage, 8, 0, step, 21, 0, drawX + pieceX, y, 0);
            pieceX += step;
            step = 16;
        }

        graphics.drawRegion(focused ? buttonFocusImage : buttonImage, 28, 0, 8, 21, 0, drawX + width - 8, y, 0);

        // textAlign sets both the anchor and the text x: center, 5px in from the right, or 5px in
        // from the left.
        BaseScreen.drawSmallText(graphics, label,
                textAlign == 2 ? drawX + (width >> 1) :
                        textAlign == 1 ? drawX + width - 5 : drawX + 5,
                y + 2, textAlign, focused ? 0xFFFFFF : 0x666666);
    }

    // VẼ HÌNH LOAD
    private void drawLoadingSpinner(Graphics graphics) {
        // Shows frame (animTick / 3 % 14) * 32 of a 32px strip, centered 30px below the screen
        // middle.
        graphics.drawRegion(loadingImage, ((animTick / 3) % 14) << 5, 0, 32, 32, 0, (Core.GameEngine.screenWidth >> 1), (Core.GameEngine.screenHeight >> 1) + 30, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Vẽ ảnh chụp màn hình kèm khung viền, canh giữa màn hình
    private void drawImageFrame(Graphics graphics, Image image, int y) {
        // The image plus a 15px border on each side is centered horizontally. Edges are tiled from
        // backSS in 50px pieces, the first piece taking the remainder. For a 120px image the
        // pieces are 20, 50 and 50.
        int frameX = (Core.GameEngine.screenWidth - image.getWidth() - 30) >> 1;
        int stepX = image.getWidth() % 50;
        graphics.drawImage(image, frameX + 15, y + 15, 0);
        int x = frameX + 15;
        while (x < frameX + image.getWidth()) {
            graphics.drawRegion(scrollFrameImage, 20, 0, stepX, 15, 0, x, y, 0);
            graphics.drawRegion(scrollFrameImage, 20, scrollFrameImage.getHeight() - 15, stepX, 15, 0, x, y + image.getHeight() + 15, 0);
            x += stepX;
            stepX = 50;
        }
        int stepY = image.getHeight() % 50;
        int rowY = y + 15;
        while (rowY < y + image.getHeight()) {
            graphics.drawRegion(scrollFrameImage, 0, 20, 15, stepY, 0, frameX, rowY, 0);
            graphics.drawRegion(scrollFrameImage, scrollFrameImage.getWidth() - 15, 20, 15, stepY, 0, frameX + image.getWidth() + 15, rowY, 0);
            rowY += stepY;
            stepY = 50;
        }
        // The four 15x15 corners come from the corners of backSS and are drawn last, over the edge
        // tiles.
        graphics.drawRegion(scrollFrameImage, 0, 0, 15, 15, 0, frameX, y, 0);
        graphics.drawRegion(scrollFrameImage, 0, scrollFrameImage.getHeight() - 15, 15, 15, 0, frameX, y + image.getHeight() + 15, 0);
        graphics.drawRegion(scrollFrameImage, scrollFrameImage.getWidth() - 15, 0, 15, 15, 0, frameX + image.getWidth() + 15, y, 0);
        graphics.drawRegion(scrollFrameImage, scrollFrameImage.getWidth() - 15, scrollFrameImage.getHeight() - 15, 15, 15, 0, frameX + image.getWidth() + 15,
                y + image.getHeight() + 15, 0);
    }

    // Vẽ khung viền bo góc và tô nền bên trong
    private void drawFrame(Graphics graphics, int x, int y, int w, int h, int color) {
        int size;
        // Corners are borderImage's height square and centered on the frame corners, so half of
        // each sticks outside the rectangle.
        int half = (size = borderImage.getHeight()) >> 1;
        // The edges are tiled from the cached strips, the first piece taking the remainder, so the
        // last piece ends at the far corner.
        int stepX = (w - size + 1) % borderHImage.getWidth();
        graphics.drawRegion(borderImage, 0, 0, size, size, 0, x - half, y - half, 0);
        graphics.drawRegion(borderImage, 0, 0, size, size, 6, x - half, y + h - half + 1, 0);
        int px = x + half;
        while (px < x + w - half) {
            graphics.drawRegion(borderHImage, 0, 0, stepX, borderHImage.getHeight(), 0, px, y, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawRegion(borderHImage, 0, 0, stepX, borderHImage.getHeight(), 3, px, y + h + 1, 0);
            px += stepX;
            stepX = borderHImage.getWidth();
        }
        int stepY = (h - size + 1) % borderVImage.getHeight();
        int py = y + half;
        while (py < y + h - half) {
            graphics.drawRegion(borderVImage, 0, 0, borderVImage.getWidth(), stepY, 0, x, py, Graphics.TOP | Graphics.RIGHT);
            graphics.drawRegion(borderVImage, 0, 0, borderVImage.getWidth(), stepY, 3, x + w + 1, py, 0);
            py += stepY;
            stepY = borderVImage.getHeight();
        }
        graphics.drawRegion(borderImage, 0, 0, size, size, 5, x + w - half + 1, y - half, 0);
        graphics.drawRegion(borderImage, 0, 0, size, size, 3, x + w - half + 1, y + h - half + 1, 0);
        graphics.setColor(color);
        // The fill and outline come last, so they cover the inner halves of the corner and edge
        // pieces.
        graphics.fillRect(x, y, w, h);
        graphics.setColor(6981278);
        graphics.drawRect(x, y, w, h);
    }

    private void setSearchMode(boolean enabled)
    {
        // Turning on gives the keyboard back the search actions, which phone entry may have
        // cleared, and opens a cleared field. Turning off also leaves search results.
        searchMode = enabled;
        if (searchMode) {
            softKeys.setActions(cancelCommand, submitCommand);
            softKeys.slideIn(-1, -1, true);
            searchField.setText("");
            searchField.activate();
        } else {
            softKeys.slideOut();
            searchField.active = false;
            setSearchTab(false);
        }
        // The slide animation (0 down, 1 up) ends by calling onShow. Until then the cleared zones
        // stay empty, so no stale zone can be hit mid-slide.
        if (searchMode) {
            transitionState = 0;
        } else {
            transitionState = 1;
        }
        Core.SoftKeyBar.clear();
    }

    private void setSearchTab(boolean enabled) {
        // Detail, score and SMS cache codes are item indices, and those point to different items
        // in the other list, so all three are reset.
        loaders[1].codes[0] = loaders[2].codes[0] = loaders[3].codes[0] = -1;
        if (enabled) {
            searchActive = true;
            currentItems = searchItems;
            savedSelectedItem = selectedItem;
            clearImages(searchItems);
            // The main list's scroll and height are saved in row 4 so they can be restored on
            // return.
            scrollCache[4][0] = itemList.getScreenY();
            scrollCache[4][1] = itemList.contentHeight;
            // Stopping the icon loader leaves main rows still on defaultImage. On return,
            // loadImageAt picks them up again.
            if (imageLoaders[0].busy) {
                imageLoaders[0].stop();
            }
        } else {
            searchActive = false;
            currentItems = mainItems;
            selectedItem = savedSelectedItem;
            clearImages(searchItems);
            if (itemList.expanding) {
                itemList.collapse();
            }
            // The saved height and scroll come back, and the search page loader is stopped so a
            // late reply cannot add rows.
            itemList.contentHeight = scrollCache[4][1];
            itemList.setScrollY(scrollCache[4][0]);
            if (loaders[4].busy) {
                loaders[4].stop();
            }
            if (imageLoaders[0].busy) {
                imageLoaders[0].stop();
            }
            // Icon loading starts again from row 0. Rows that already have their icon are skipped,
            // because only defaultImage rows are fetched.
            loadImageAt((short) 0, 0);
        }
    }

    private void selectTab(int firstVisibleTab, int tab) {
        this.firstVisibleTab = firstVisibleTab;
        selectedTab = tab;
        // Nothing is fetched here. update reloads once reloadDelay reaches zero.
        reloadDelay = 10;
    }

    private void requestScreen(short mode)
    {
        // Detail and scores reopen for detailPanel.itemIndex and SMS for serverConfig.index. Any
        // other mode goes to the list with index 0, which is not a page request.
        if (mode == 1) {
            switchMode(mode, detailPanel.itemIndex);
            return;
        }
        if (mode == 3) {
            switchMode(mode, serverConfig.index);
            return;
        }
        if (mode == 2) {
            switchMode(mode, detailPanel.itemIndex);
            return;
        }
        switchMode((short) 0, 0);
    }

    // Trả về true nếu dữ liệu của màn hình đã có sẵn, không cần gửi yêu cầu mới
    private boolean switchMode(short mode, int index) {
        // Returns true only for modes 1 to 3 with a cache hit, and only then does sendRequest skip
        // the request.
        isLoading = false;
        switch (mode) {
            case 0:
                // For the list, index 1 means a new page, so the mode starts loading. Any other
                // index means returning, and loading shows only if a load for this list is still
                // running or the loaded tab differs.
                if (index != 1) {
                    if (searchActive) {
                        if (loaders[4].busy) {
                            isLoading = true;
                        }
                        break;
                    }
                    // The tab sits in bits 16 to 23 of the list code. Tab 2 with 16 items gives
                    // 0x20010, which reads back as tab 2.
                    int tabId = loaders[0].codes[0] >> 16 & 0xff;
                    if (selectedTab == tabId && !loaders[0].busy) {
                        break;
                    }
                    isLoading = true;
                    break;
                }
                isLoading = true;
                break;
            case 1:
                detailPanel.itemIndex = index;
                detailPanel.item = (GameItem) currentItems.elementAt(index);
                // A detail cache hit needs the same index and a code not reset to -1. If that
                // request is still running, the spinner shows until its reply.
                if (index == loaders[1].codes[0] && loaders[1].codes[0] != -1) {
                    if (loaders[1].busy) {
                        isLoading = true;
                    }
                    applyMode(mode);
                    return true;
                }
                isLoading = true;
                break;
            case 2:
                if (index == loaders[2].codes[0] && loaders[2].codes[0] != -1) {
                    applyMode(mode);
                    return true;
                }
                isLoading = true;
                break;
            // The SMS step never sets isLoading. Its buttons show at once, and the empty-value
            // check guards sending until the config arrives.
            case 3:
                serverConfig.index = index;
                if (index == loaders[3].codes[0] && loaders[3].codes[0] != -1) {
                    applyMode(mode);
                    return true;
                }
                break;
            default:
                break;
        }
        applyMode(mode);
        return false;
    }

    private void applyMode(short mode) {
        // The scroll of the mode being left is saved before screenMode changes, so returning to it
        // can restore the position.
        scrollCache[screenMode][0] = itemList.getScreenY();
        scrollCache[screenMode][1] = itemList.contentHeight;
        previousMode = screenMode;
        screenMode = mode;
        displayMode = mode == 3 ? previousMode : mode;
        statusText = "";
        layoutSoftKeys();
        onShow();
        // Scroll is restored only when data is ready and neither the old nor the new mode is 3,
        // because the SMS step leaves the page under it untouched.
        if (!isLoading && mode != 3 && previousMode != 3) {
            updateContentHeight(displayMode);
            itemList.setScrollY(scrollCache[mode][0]);
        }
        // A loading detail or score page starts empty at the top until its reply arrives.
        if (isLoading && mode != 0 && mode != 3) {
            itemList.contentHeight = 0;
            itemList.jumpToTarget(0, 0);
        }
        // Only the list gets the scroll listener, so paging triggers only there.
        itemList.setListener(mode == 0 ? scrollListener : null);
    }

    private static void clearImages(Vector items) {
        // Nulls each row's icon so the images can be collected, then asks the VM to collect.
        for (int i = 0; i < items.size(); i++) {
            ((GameItem) items.elementAt(i)).icon = null;
        }
        System.gc();
    }

    private void prepareItem(GameItem item)
    {
        // The summary is wrapped to the text column beside the icon. Paint draws only three lines,
        // so a longer summary has its third line's last 3 characters replaced by an ellipsis, for
        // example "abcdefgh" becoming "abcde...".
        GameItem.setSummaryLines(item, Core.GameEngine.instance.mediumFont.wrapText(item.summary, viewWidth - 20 - 15 - iconBackImage.getWidth() - 15));
        if (GameItem.getSummaryLines(item).length > 3) {
            GameItem.getSummaryLines(item)[2] = GameItem.getSummaryLines(item)[2].substring(0, GameItem.getSummaryLines(item)[2].length() - 3) + "...";
        }
    }

    private void refreshDetail() {
        // The description is wrapped to viewWidth - 42, then the name and label are laid out
        // again.
        DetailView.setDescriptionLines(detailPanel, Core.GameEngine.instance.mediumFont.wrapText(detailPanel.description, viewWidth - 40 - 2));
        layoutDetail();
    }

    private void layoutDetail() {
        // The category label is cut to half the width minus 30. Its box adds 30px for the back
        // icon, and the title fills what is left minus 15.
        DetailView.setNameLines(detailPanel, Core.GameEngine.instance.bigFont.wrapText(detailPanel.item.name, viewWidth - iconBackImage.getWidth() - ((Core.GameEngine.screenHeight <= 220) ? 30 : 50)));
        detailPanel.categoryLabel = Core.GameEngine.instance.mediumFont.truncateWithEllipsis(categories[selectedTab][1], (viewWidth >> 1) - 30);
        DetailView.setLabelWidth(detailPanel, 30 + Core.GameEngine.instance.mediumFont.getStringWidth(detailPanel.categoryLabel));
        detailPanel.titleText = Core.GameEngine.instance.mediumFont.truncateWithEllipsis(detailPanel.item.name, viewWidth - DetailView.getLabelWidth(detailPanel) - 15);
    }

    private static String urlEncode(String text)
    {
        // Letters and digits are kept and every other char becomes % plus its hex code, padded to
        // two digits for codes up to 15. A space gives %20 and a newline %0a. The loop ends when
        // charAt throws past the end. Null input gives null.
        if (text != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0;; i++) {
                char c;
                try {
                    c = text.charAt(i);
                    if (((c < '0') || (c > '9')) && ((c < 'A') || (c > 'Z')) && ((c < 'a') || (c > 'z'))) {
                        buffer.append('%');
                        if (c <= '\017') {
                            buffer.append('0');
                        }
                        buffer.append(Integer.toHexString(c));
                        continue;
                    }
                } catch (Exception e) {
                    break;
                }
                buffer.append(c);
            }
            return buffer.toString();
        }
        return null;
    }

    private void loadImageAt(short threadId, int position)
    {
        switch (threadId) {
            case 0:
                // Fetches the first row from position onward that still shows defaultImage, then
                // returns. onImageData continues from the next row, so icons load in order, one at
                // a time.
                imageIndex = position;
                for (; imageIndex < currentItems.size(); imageIndex++) {
                    GameItem item;
                    if ((item = (GameItem) currentItems.elementAt(imageIndex)).icon == defaultImage) {
                        imageLoaders[threadId].fetchImage(threadId, GameItem.getIconUrl(item));
                        return;
                    }
                }
                break;
            case 1:
                // Fetches screenshot position if it exists. Past the end the chain stops.
                if ((detailPanel.screenshots != null) && (position < detailPanel.screenshots.length)) {
                    imageLoaders[threadId].fetchImage(threadId, DetailView.getImageUrls(detailPanel)[detailImageIndex = position]);
                    break;
                }
                return;
            default:
                break;
        }
    }

    public final void onImageData(short threadId, byte[] data) {
        switch (threadId) {
            case 0:
                // A null result still moves to the next row, so one failed icon does not stop the
                // chain.
                if (data != null && currentItems != null && imageIndex < currentItems.size()) {
                    ((GameItem) currentItems.elementAt(imageIndex)).icon = Image.createImage(data, 0, data.length);
                }
                loadImageAt((short) 0, imageIndex + 1);
                return;
            case 1:
                if (data != null && detailPanel.screenshots != null && detailImageIndex < detailPanel.screenshots.length) {
                    detailPanel.screenshots[detailImageIndex] = Image.createImage(data, 0, data.length);
                }
                loadImageAt((short) 1, detailImageIndex + 1);
                // The real screenshot size replaces the placeholder's, so the page height is
                // recomputed after each image.
                updateContentHeight((short) 1);
                break;
            default:
                break;
        }
    }

    private void sendRequest(short requestType, int index)
    {
        // Detail, score and SMS requests need a row to point at, so they do nothing on an empty
        // list.
        if (requestType != 0 && currentItems.isEmpty()) {
            return;
        }

        if (switchMode(requestType, index)) {
            return;
        }
        switch (requestType) {
            case 0: {
                // Before any list page, the category list is fetched. Its reply calls this method
                // again for page 1.
                if (categories == null) {
                    loaders[0].send(0, (short) 0, "/?ctrl=ListGameStore");
                    return;
                }
                int pageSize;
                // Page size is the number of rows that fit, plus one, but at least 8. With
                // viewHeight 320 and viewY 88 it is 8, so 16 loaded items request page 3.
                if ((pageSize = (viewHeight - itemList.getViewY()) / (itemHeight + 10) + 1) < 8) {
                    pageSize = 8;
                }
                if (searchActive) {
                    // Paging stops when the count reaches a known total. A total of 0 means
                    // unknown, so requests continue.
                    if (searchTotal > 0 && currentItems.size() >= searchTotal) {
                        isLoading = false;
                        return;
                    }
                    // Search pages use loader 4, with the number of search rows already loaded as
                    // its code.
                    pageNumber = searchItems.size() / pageSize + 1;
                    itemList.expand();
                    loaders[4].send(searchItems.size(), (short) 4,
                            "/?ctrl=ListGameStore" +
                                "&key=" + urlEncode(searchField.getText().trim()) +
                                "&page=" + pageNumber +
                                "&perpage=" + pageSize);
                    return;
                }
                if (mainTotal > 0 && currentItems.size() >= mainTotal) {
                    isLoading = false;
                    return;
                }
                pageNumber = mainItems.size() / pageSize + 1;
                itemList.expand();
                // The code packs the tab into bits 16 and up and the loaded count into the low
                // bits. switchMode reads the tab back out.
                loaders[0].send(selectedTab << 16 | currentItems.size(), (short) 0,
                        "/?ctrl=ListGameStore&cid=" + categories[selectedTab][0] +
                            "&page=" + pageNumber +
                            "&perpage=" + pageSize);
                return;
            }
            case 1:
                // The detail is reset before the request, so old description and screenshots do
                // not show for the new item.
                detailPanel.reset();
                loaders[1].send(index, (short) 1, detailPanel.item.detailUrl);
                return;
            case 2:
                // highScores is cleared so paint shows the spinner or status until the reply.
                highScores = null;
                loaders[2].send(index, (short) 2,
                        ((GameItem) currentItems.elementAt(index)).scoreUrl);
                return;
            case 3:
                // The label and value are emptied so the send paths treat the config as not yet
                // received.
                serverConfig.label = "";
                serverConfig.value = "";
                loaders[3].send(index, (short) 3,
                        ((GameItem) currentItems.elementAt(index)).downloadUrl);
                break;
            default:
                break;
        }
    }

    public final void onResponse(short requestType, String response) {
        // Null means the request failed. Any loading strip is removed, and caches whose data is
        // still empty are marked invalid so the next visit fetches again.
        if (response == null) {
            if (itemList.expanding) {
                itemList.collapse();
            }
            if (detailPanel.description != null && detailPanel.description.length() == 0) {
                loaders[1].codes[0] = -1;
            }
            if (serverConfig.value != null && serverConfig.value.length() == 0) {
                serverConfig.index = -1;
            } else if ((requestType == 0 || requestType == 4) && !searchActive) {
                statusText = (Core.GameEngine.touchScreen ? "Chạm vào" : "Chọn") + " TAB để load lại...";
            }

            isLoading = false;
            return;
        }
        // An "R:" reply carries a server message instead of data. The text after the prefix
        // becomes the status and is wrapped for the empty-list frame.
        if (response.substring(0, 2).equals("R:")) {
            String message = response.substring(2);
            switch (requestType) {
                case 0:
                case 4:
                    if (searchActive) {
                        searchTotal = 0;
                        statusText = message;
                        searchStatus = ". . .";
                    } else {
                        mainTotal = 0;
                        statusText = message;
                    }
                    if (itemList.expanding) {
                        itemList.collapse();
                    }
                    onShow();
                    break;
                case 2:
                    statusText = message;
                    break;
                default:
                    statusText = message;
                    break;
            }
            statusLines = Core.GameEngine.instance.mediumFont.wrapText(statusText, viewWidth - 50);
            if (screenMode != 0 && screenMode != 3) {
                itemList.jumpToTarget(0, 0);
            }
            isLoading = false;
            return;
        }

        // Other replies drop everything up to and including the first space. With no space,
        // indexOf gives -1, so the whole reply is kept.
        if (!response.substring(0, 2).equals("M:")) {
            response = response.substring(response.indexOf(' ') + 1);
        }
        switch (requestType) {
            case 0:
            case 4:
                if (categories == null) {
                    // The category reply has rows split by char 21, each an id and a name joined
                    // by char 20. It sets the tabs and then asks for page 1.
                    String[] rows = NumberRenderer.split(response, "\u0015");
                    categories = new String[rows.length][3];
                    for (int i = 0; i < rows.length; i++) {
                        int sep = rows[i].indexOf(20);
                        categories[i][0] = rows[i].substring(0, sep);
                        categories[i][1] = rows[i].substring(sep + 1);
                        categories[i][2] = Core.GameEngine.instance.mediumFont.truncateWithEllipsis(rows[i].substring(sep + 1), tabWidth - 12);
                    }
                    sendRequest((short) 0, 1);
                    return;
                }
                try {
                    int lastNewline;
                    // The last line holds the total. Item rows come before it, and the character
                    // just before that newline is cut off as well.
                    if ((lastNewline = response.lastIndexOf(10)) == -1) {
                        break;
                    }
                    int parsed = Integer.parseInt(response.substring(lastNewline + 1).trim());
                    if (searchActive) {
                        searchTotal = parsed;
                        String header;
                        if (Core.GameEngine.screenWidth <= 220) {
                            header = "Có " + searchTotal + " kết quả cho \"";
                        } else {
                            header = "Có " + searchTotal + " kết quả được tìm thấy cho \"";
                        }
                        // The query is cut to the space left after the header. markedPrefix's flag
                        // decides whether a closing ellipsis is added.
                        String fitted = Core.GameEngine.instance.mediumFont.markedPrefix(searchField.getText(), viewWidth - 30 - Core.GameEngine.instance.mediumFont.getStringWidth(header));
                        // Ký tự đầu tiên '1' cho biết chuỗi đã bị cắt ngắn
                        searchStatus = header + fitted.substring(1) + (fitted.charAt(0) == '1' ? "...\"" : "\"");
                    } else {
                        mainTotal = parsed;
                    }

                    String[] rows = NumberRenderer.split(response.substring(0, lastNewline - 1), "\u0015");
                    for (int i = 0; i < rows.length; i++) {
                        // Columns in order: name, detail URL, download URL, score URL, summary,
                        // rating and icon URL. Each icon starts as defaultImage, which is the
                        // marker loadImageAt looks for.
                        String[] cols = NumberRenderer.split(rows[i], "\u0014");
                        GameItem item;
                        (item = new GameItem(this)).name = cols[0];
                        item.detailUrl = cols[1];
                        item.downloadUrl = cols[2].trim();
                        item.scoreUrl = cols[3].trim();
                        item.summary = cols[4];
                        item.rating = Integer.parseInt(cols[5]);
                        GameItem.setNameWidth(item, Core.GameEngine.instance.bigFont.getStringWidth(item.name));
                        GameItem.setIconUrl(item, cols[6]);
                        item.icon = defaultImage;
                        prepareItem(item);
                        if (requestType == 4) {
                            searchItems.addElement(item);
                        } else {
                            mainItems.addElement(item);
                        }
                        // Each new row adds 100px of content, one row stride.
                        itemList.contentHeight += itemHeight + 10;
                    }
                    if (itemList.expanding) {
                        itemList.collapse();
                    }

                    onShow();
                    isLoading = false;
                    // Icon loading restarts from row 0 and skips rows that already have images.
                    loadImageAt((short) 0, 0);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 1:
            {
                // The detail reply has three char-20 fields: download count, description, and
                // screenshot URLs split by '|', with a leading or trailing '|' removed first.
                String[] fields = NumberRenderer.split(response, "\u0014");
                detailPanel.item.downloads = Integer.parseInt(fields[0]);
                detailPanel.description = fields[1];
                refreshDetail();
                fields[2] = fields[2].trim();
                if (fields[2].length() != 0) {
                    if (fields[2].indexOf(124) == 0) {
                        fields[2] = fields[2].substring(1);
                    }
                    if (fields[2].lastIndexOf(124) == fields[2].length() - 1) {
                        fields[2] = fields[2].substring(0, fields[2].length() - 1);
                    }
                    DetailView.setImageUrls(detailPanel, NumberRenderer.split(fields[2], "|"));
                    if (DetailView.getImageUrls(detailPanel).length > 0) {
                        detailPanel.screenshots = new Image[DetailView.getImageUrls(detailPanel).length];
                        for (int i = 0; i < detailPanel.screenshots.length; i++)
                            detailPanel.screenshots[i] = defaultImage;
                    }
                    // With screenshots, loading ends here and the first screenshot is requested.
                    // The placeholders give the page a height until the real images arrive.
                    isLoading = false;
                    loadImageAt((short) 1, 0);
                }
                updateContentHeight((short) 1);
                break;
            }
            case 2:
            {
                // Score rows are split by char 20 and each is "name,score". Ranks are padded to 4
                // digits, so 7 becomes "0007" and 42 becomes "0042".
                String[] rows = NumberRenderer.split(response, "\u0014");
                highScores = new String[rows.length][3];
                for (int i = 1; i <= highScores.length; i++) {
                    highScores[i - 1][0] = (i < 10 ? "000" : (i < 100 ? "00" : (i < 1000 ? "0" : ""))) + i;
                    int comma = rows[i - 1].indexOf(',');
                    highScores[i - 1][1] = rows[i - 1].substring(0, comma);
                    highScores[i - 1][2] = rows[i - 1].substring(comma + 1);
                }
                updateContentHeight((short) 2);
                break;
            }
            case 3:
                if (response.substring(0, 2).equals("M:")) {
                    // The SMS config reply is "M:" then a label, char 20 and a value. send uses
                    // the label as the message body prefix and the value as the target.
                    int sep = response.indexOf(20);
                    serverConfig.label = response.substring(2, sep);
                    serverConfig.value = response.substring(sep + 1);
                }
                break;
            default:
                break;
        }
        // Detail and score pages jump to the top when their reply lands.
        if (screenMode != 0 && screenMode != 3) {
            itemList.jumpToTarget(0, 0);
        }
        isLoading = false;
    }

    /**
     * These static accessors give code elsewhere in the package access to the list state.
     */
    static Vector getMainItems(GameStoreScreen screen) {
        return screen.mainItems;
    }

    static int getMainTotal(GameStoreScreen screen) {
        return screen.mainTotal;
    }

    static Vector getSearchItems(GameStoreScreen screen) {
        return screen.searchItems;
    }

    static int getSearchTotal(GameStoreScreen screen) {
        return screen.searchTotal;
    }

    static void requestListPage(GameStoreScreen screen, short scrollY, int type) {
        // Asks for the next page of whichever list is active.
        screen.sendRequest((short) 0, 1);
    }

    static void exitSearch(GameStoreScreen screen, boolean resetScroll) {
        // Closes the search bar, which also returns the list to the main items.
        screen.setSearchMode(false);
    }

    static void enterSearch(GameStoreScreen screen, boolean resetScroll) {
        // Switches the list to search results and saves the main list's scroll.
        screen.setSearchTab(true);
    }

    static Image getBorderFrame(GameStoreScreen screen) {
        return screen.bframeImage;
    }

    // Vẽ khung viền từ ảnh khung; kích thước các phần của khung là cố định
    static void drawPanelBorder(GameStoreScreen screen, Graphics graphics, int viewX, int viewY, int viewW,
                                int viewH, Image imageFrame, int cornerX, int cornerOX, int cornerSX, int cornerY, int cornerOY, int cornerSY,
                                int h_width, int h_height, boolean drawCenter) {
        // Corners are 18x16 and placed 11px left of and 9px above the box. Edges tile 70px pieces
        // from x 20 and 20px pieces from y 16, the first piece taking the remainder. For viewW
        // 200, the top tiles are 47, 70 and 70.
        int bw = 1;
        int sideGapY = 20;
        int sideSrcY = 16;
        int topGapX = 70;
        int topSrcX = 20;
        int edgeY = 9;
        int edgeX = 11;
        int cornerH = 16;
        int cornerW = 18;
        int insetX = cornerW - edgeX;
        int insetY = cornerH - edgeY;
        graphics.drawRegion(imageFrame, 0, 0, cornerW, cornerH, 0, viewX - edgeX, viewY - edgeY, 0);
        graphics.drawRegion(imageFrame, 0, imageFrame.getHeight() - cornerH, cornerW, cornerH, 0, viewX - edgeX, viewY + viewH - insetY + 1, 0);
        int ht = (viewW - insetX * 2 + 1) % topGapX;
        int loopX = viewX + viewW - insetX;
        int x = viewX + insetX;
        while (x < loopX) {
            graphics.drawRegion(imageFrame, topSrcX, 0, ht, edgeY, 0, x, viewY, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawRegion(imageFrame, topSrcX, 0, ht, edgeY, 3, x, viewY + viewH + 1, 0);
            x += ht;
            ht = topGapX;
        }
        int vt = (viewH - insetY * 2 + 1) % sideGapY;
        int loopY = viewY + viewH - insetY;
        int y = viewY + insetY;
        while (y < loopY) {
            graphics.drawRegion(imageFrame, 0, sideSrcY, edgeX, vt, 0, viewX, y, Graphics.TOP | Graphics.RIGHT);
            graphics.drawRegion(imageFrame, 0, sideSrcY, edgeX, vt, 3, viewX + viewW + 1, y, 0);
            y += vt;
            vt = sideGapY;
        }
        graphics.drawRegion(imageFrame, imageFrame.getWidth() - cornerW, 0, cornerW, cornerH, 0, viewX + viewW - insetX + 1, viewY - edgeY, 0);
        graphics.drawRegion(imageFrame, imageFrame.getWidth() - cornerW, imageFrame.getHeight() - cornerH, cornerW, cornerH, 0,
                viewX + viewW - insetX + 1, loopY + 1, 0);
        if (bw != 0) {
            // The light fill is drawn as three rectangles, a top strip, a bottom strip and the
            // middle, so it does not cover the corner art.
            graphics.setColor(15726574);
            graphics.fillRect(viewX + insetX, viewY, viewW - insetX * 2 + 1, insetY);
            graphics.fillRect(viewX + insetX, loopY + 1, viewW - insetX * 2 + 1, insetY);
            graphics.fillRect(viewX, viewY + insetY, viewW + 1, viewH - insetY * 2 + 1);
        }
    }

    static void drawCenteredText(GameStoreScreen screen, Graphics graphics, String text, int centerX, int y, int align, int color) {
        // The text is always drawn centered on centerX, in one fixed color.
        BaseScreen.drawSmallText(graphics, text, centerX, y, 2, 13056);
    }
}
