package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Core.GameEngine;
import Core.Phone;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The store (screen 9) against the stand-in server (data: stubs/store.txt), driven by keys and taps. */
public class StoreTest {
    private String host;

    @Before
    public void start() throws Exception {
        Phone.mainMenu();
        host = SplashScreen.serverHost;
    }

    @After
    public void restore() {
        SplashScreen.serverHost = host;
    }

    static GameStoreScreen store() {
        return (GameStoreScreen) Phone.screen();
    }

    static Vector items() {
        return (Vector) Phone.field(store(), "currentItems");
    }

    static String names() {
        StringBuilder b = new StringBuilder();
        for (Object o : items().toArray()) { // a copy: the loader thread may be adding rows
            b.append(b.length() == 0 ? "" : ",").append(((GameItem) o).name);
        }
        return b.toString();
    }

    static boolean iconsLoaded() {
        for (Object o : items().toArray()) {
            if (((GameItem) o).icon == Phone.field(store(), "defaultImage")) {
                return false;
            }
        }
        return true;
    }

    static String box() {
        MessageBox m = store().messageBox;
        return m.timer == 0 ? null : (String) Phone.field(m, "message");
    }

    static int mode() {
        return (Short) Phone.field(store(), "screenMode");
    }

    /** Waits for a request line, among those logged after mark, that contains every part. */
    static void requested(List<String> log, int mark, String... parts) {
        Phone.waitFor(() -> log.subList(mark, log.size()).stream().anyMatch(l -> {
            for (String p : parts) {
                if (!l.contains(p)) {
                    return false;
                }
            }
            return true;
        }), "request " + String.join(" ", parts));
    }

    static void requested(int mark, String... parts) {
        requested(Phone.serverLog, mark, parts);
    }

    static void waitList(String names) {
        Phone.waitFor(() -> names().equals(names) && iconsLoaded(), "list " + names + " (now " + names() + ")");
    }

    /** On the main menu's rows: down twice to "Game khác" (when shown) and fire. */
    static void thirdMenuRow(int screen) {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(screen);
    }

    static void openStore() {
        thirdMenuRow(9);
    }

    /** The store's first tab, then the detail of its first game. */
    static void openFirstDetail() {
        openStore();
        waitList("Rừng Xanh Phiêu Lưu,Hang Động Tối");
        openDetail("Một chuyến đi dài");
    }

    static void openDetail(String description) {
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> mode() == 1 && String.valueOf(((DetailView) Phone.field(store(), "detailPanel")).description).startsWith(description),
                "detail " + description);
    }

    @Test
    public void menuRowFollowsGameInfoReply() throws Exception {
        SplashScreen.serverHost = "127.0.0.1:" + Phone.freePort();
        Phone.setScreen(0);
        Phone.waitForScreen(1);
        assertFalse(MainMenuScreen.fullVersion);
        Phone.mainMenu();
        // without the store row, the third row is the credits
        thirdMenuRow(10);

        SplashScreen.serverHost = host;
        int mark = Phone.serverLog.size();
        Phone.setScreen(0);
        Phone.waitForScreen(1);
        requested(mark, "ctrl=gameinfo 200");
        assertTrue(MainMenuScreen.fullVersion);
        Phone.mainMenu();
        thirdMenuRow(9);
    }

    @Test
    public void categoriesAndFirstPageLoadWithIcons() {
        int mark = Phone.serverLog.size();
        openStore();
        waitList("Rừng Xanh Phiêu Lưu,Hang Động Tối");
        String[][] categories = (String[][]) Phone.field(store(), "categories");
        assertEquals(4, categories.length);
        assertEquals("1", categories[0][0]);
        assertEquals("Phiêu lưu", categories[0][1]);
        assertEquals("Giải trí", categories[3][1]);
        requested(mark, "ctrl=ListGameStore 200");
        requested(mark, "ctrl=ListGameStore&cid=1&page=1&perpage=8 200");
        requested(mark, "icon-101.png 200");
        requested(mark, "icon-102.png 200");
        GameItem first = (GameItem) items().elementAt(0);
        assertEquals(4, first.rating);
        assertEquals("/?ctrl=GameDetail&id=101", first.detailUrl);
        assertEquals(2, GameStoreScreen.getMainTotal(store()));
    }

    @Test
    public void endOfListLoadsNextPageUntilTotal() throws Exception {
        StringBuilder data = new StringBuilder("gameinfo|A#1:B#2:C\ncategory|1|Một\ncategory|2|Hai\ncategory|3|Ba\n");
        for (int i = 1; i <= 10; i++) {
            data.append("game|").append(i).append("|1|Game ").append(i).append("|3|5|0|K|8079|Tóm tắt|Mô tả\n");
        }
        File file = File.createTempFile("store", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(UTF_8));
        int port = Phone.freePort();
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StoreServer.java", "" + port, file.getPath())
                .redirectErrorStream(true).start();
        List<String> log = new CopyOnWriteArrayList<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8)).lines().forEach(log::add));
        reader.setDaemon(true);
        reader.start();
        try {
            Phone.waitFor(() -> {
                try (Socket c = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }, "second stand-in");
            SplashScreen.serverHost = "127.0.0.1:" + port;
            openStore();
            waitList("Game 1,Game 2,Game 3,Game 4,Game 5,Game 6,Game 7,Game 8");
            for (int i = 0; i < 6; i++) {
                Phone.key(Phone.DOWN);
            }
            assertEquals(8, items().size());
            // the last row of the page reaches the end of the list: page 2 comes
            Phone.key(Phone.DOWN);
            waitList("Game 1,Game 2,Game 3,Game 4,Game 5,Game 6,Game 7,Game 8,Game 9,Game 10");
            requested(log, 0, "cid=1&page=2&perpage=8 200");
            assertFalse(store().itemList.expanding);
            // at the server's total, the end of the list asks for nothing more
            Phone.key(Phone.DOWN);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.DOWN);
            assertEquals(9, (int) (Integer) Phone.field(store(), "selectedItem"));
            // the last list request was the one sent with 8 rows loaded
            assertEquals(8, store().loaders[0].codes[0]);
            assertTrue(log.stream().noneMatch(l -> l.contains("page=3")));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void rowTapsOpenDetailWithScreenshots() {
        int mark = Phone.serverLog.size();
        openStore();
        waitList("Rừng Xanh Phiêu Lưu,Hang Động Tối");
        // the second row shows at the bottom of the list: the first tap selects it, the second opens it
        Phone.tap(160, 215);
        assertEquals(1, (int) (Integer) Phone.field(store(), "selectedItem"));
        assertEquals(0, mode());
        Phone.tap(160, 215);
        Phone.waitFor(() -> mode() == 1, "detail");
        requested(mark, "ctrl=GameDetail&id=102 200");
        DetailView detail = (DetailView) Phone.field(store(), "detailPanel");
        Phone.waitFor(() -> detail.screenshots != null && detail.screenshots[0].getWidth() == 120, "screenshot");
        requested(mark, "shot-102-1.png 200");
        assertEquals(1, detail.screenshots.length);
        assertEquals(8420, detail.item.downloads);
        assertEquals("Hang tối và nhiều ngã rẽ.\nNhặt dầu để giữ đuốc cháy và tìm chìa khóa mở cửa hang.", detail.description);
        assertEquals("Hang Động Tối", detail.item.name);
    }

    @Test
    public void detailShowsHighScores() {
        int mark = Phone.serverLog.size();
        openFirstDetail();
        Phone.key(Phone.FIRE);
        requested(mark, "ctrl=GameScore&id=101 200");
        Phone.waitFor(() -> Phone.field(store(), "highScores") != null, "high scores");
        String[][] scores = (String[][]) Phone.field(store(), "highScores");
        assertEquals(4, scores.length);
        assertEquals("0001 Quân 15100", String.join(" ", scores[0]));
        assertEquals("0004 Linh 7300", String.join(" ", scores[3]));
        assertEquals(2, mode());
        // fire goes back to the detail
        Phone.key(Phone.FIRE);
        assertEquals(1, mode());
    }

    @Test
    public void downloadAndGiftSmsFailUnpaidAndShortNumberRefused() {
        int mark = Phone.serverLog.size();
        openFirstDetail();
        // "Tải": the SMS text and number come from the server
        Phone.key(Phone.LEFT_SOFT);
        requested(mark, "ctrl=GameSms&id=101 200");
        Phone.waitFor(() -> "8079".equals(store().serverConfig.value), "SMS config");
        assertEquals("TAI RXPL", store().serverConfig.label);
        assertEquals(3, mode());
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> "Gửi tin nhắn để download game không thành công.".equals(box()), "download failure message");
        assertEquals(1, mode());

        // "Tặng bạn": the config is cached, the phone number is typed
        Phone.tap(160, 20);
        int before = Phone.serverLog.size();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(3, mode());
        Phone.key(Phone.FIRE);
        for (char c : "09123".toCharArray()) {
            Phone.key(c);
        }
        assertEquals("09123", store().phoneField.getText());
        Phone.key(Phone.FIRE);
        assertTrue(box().startsWith("Số điện thoại không đúng!"));
        assertEquals(3, mode());
        Phone.tap(160, 20);
        for (char c : "45678".toCharArray()) {
            Phone.key(c);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> "Không gửi được tin nhắn. Vui lòng kiểm tra lại.".equals(box()), "gift failure message");
        assertEquals(1, mode());
        assertTrue(Phone.serverLog.subList(before, Phone.serverLog.size()).stream().noneMatch(l -> l.contains("GameSms")));
    }

    @Test
    public void searchWithResultsByTouchKeyboardThenBackToMenu() {
        int mark = Phone.serverLog.size();
        openStore();
        waitList("Rừng Xanh Phiêu Lưu,Hang Động Tối");
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(store().softKeys.isShown());
        // multi-tap board: 4 4 = h, 2 = a, 6 6 = n, 4 = g; then its right soft key "Search"
        int[][] taps = {{39, 111}, {39, 111}, {118, 75}, {197, 111}, {197, 111}, {39, 111}, {290, 220}};
        for (int[] t : taps) {
            Phone.tap(t[0], t[1]);
        }
        requested(mark, "ctrl=ListGameStore&key=hang&page=1&perpage=8 200");
        waitList("Hang Động Tối");
        assertTrue(store().searchActive);
        assertTrue(store().searchStatus, store().searchStatus.startsWith("Có 1 kết quả được tìm thấy cho \"hang"));
        openDetail("Hang tối");
        Phone.key(Phone.RIGHT_SOFT);
        // back leaves the results; the main list's first row then opens its own detail
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(store().searchActive);
        assertEquals("Rừng Xanh Phiêu Lưu,Hang Động Tối", names());
        openDetail("Một chuyến đi dài");
        Phone.key(Phone.RIGHT_SOFT);
        // back again leaves the store through the exit wipe
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(6, store().transitionState);
        Phone.waitForScreen(1);
        assertEquals(2, MainMenuScreen.state);
    }

    @Test
    public void keypadSearchWithoutResultsShowsServerMessage() {
        int mark = Phone.serverLog.size();
        openStore();
        waitList("Rừng Xanh Phiêu Lưu,Hang Động Tối");
        GameEngine.touchScreen = false;
        try {
            // on a keypad a digit opens the search bar and types: 9 = w
            Phone.key('9');
            assertEquals("w", store().searchField.getText());
            Phone.key(Phone.FIRE);
            requested(mark, "ctrl=ListGameStore&key=w&page=1&perpage=8 200");
            Phone.waitFor(() -> "Không tìm thấy game nào".equals(Phone.field(store(), "statusText")), "no-result message");
            assertEquals(". . .", store().searchStatus);
            assertEquals(0, items().size());
            assertTrue(store().searchActive);
        } finally {
            GameEngine.touchScreen = true;
        }
    }

    @Test
    public void tabsByKeysArrowAndTapReloadListsAndDetails() {
        openFirstDetail();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT);
        waitList("Xếp Hình Vui,Đố Vui Toán Học");
        // the same row index in the new tab fetches its own detail
        openDetail("Trò chơi xếp khối");
        Phone.key(Phone.RIGHT_SOFT);
        // the right tab arrow moves the three-tab window; a tap on a tab selects it
        Phone.tap(305, 60);
        assertEquals(1, (int) (Integer) Phone.field(store(), "firstVisibleTab"));
        Phone.tap(260, 60);
        waitList("Nuôi Thú Cưng,Game 1 Đảo Kho Báu");
        Phone.key(Phone.LEFT);
        waitList("Bóng Đá Sân Cỏ,Đua Thuyền Rồng");
        assertEquals(2, (int) (Integer) Phone.field(store(), "selectedTab"));
    }

    @Test
    public void serverErrorShowsMessageBoxAndBackStillLeaves() {
        int mark = Phone.serverLog.size();
        SplashScreen.serverHost = host + "/x";
        openStore();
        requested(mark, "/x/highscore/?ctrl=ListGameStore 404");
        Phone.waitFor(() -> "Yêu cầu không xác thực!".equals(box()), "error message");
        assertNull(Phone.field(store(), "categories"));
        Phone.key(Phone.FIRE);
        assertNull(box());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(1);
    }

    @Test
    public void failedDetailFetchLeavesTheViewUsable() throws Exception {
        openStore();
        waitList("Rừng Xanh Phiêu Lưu,Hang Động Tối");
        SplashScreen.serverHost = "127.0.0.1:" + Phone.freePort();
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> "Lỗi truy cập! Vui lòng thử lại sau!".equals(box()), "network error message");
        SplashScreen.serverHost = host;
        int mark = Phone.serverLog.size();
        Phone.key(Phone.FIRE);
        // "Điểm cao" still reads the shown game
        Phone.key(Phone.FIRE);
        requested(mark, "ctrl=GameScore&id=101 200");
        Phone.waitFor(() -> Phone.field(store(), "highScores") != null, "high scores");
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        // the next open fetches the detail again
        openDetail("Một chuyến đi dài");
        requested(mark, "ctrl=GameDetail&id=101 200");
    }

    /** An in-test server: the reply of the first key the request contains, else 404. */
    static HttpServer fake(String... keyReply) throws Exception {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString(), reply = null;
            for (int i = keyReply.length - 2; i >= 0; i -= 2) {
                reply = uri.contains(keyReply[i]) ? keyReply[i + 1] : reply;
            }
            byte[] body = (reply == null ? "R:x" : reply).getBytes(UTF_8);
            ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        return fake;
    }

    static final String CATEGORIES = "OK 1\u0014Một\u00152\u0014Hai\u00153\u0014Ba";

    static String row(String name, String icon) {
        return name + "\u0014/?ctrl=GameDetail&id=1\u0014/?ctrl=GameSms&id=1 \u0014 /?ctrl=GameScore&id=1\u0014Tóm tắt\u00143\u0014" + icon;
    }

    @Test
    public void failedIconDoesNotStopTheOthers() throws Exception {
        String img = "http://" + host + "/highscore/img/";
        HttpServer fake = fake("cid=", "OK " + row("A", img + "icon-999.png") + "\u0015" + row("B", img + "icon-102.png") + "\r\n2",
                "ListGameStore", CATEGORIES);
        int mark = Phone.serverLog.size();
        try {
            SplashScreen.serverHost = "127.0.0.1:" + fake.getAddress().getPort();
            openStore();
            requested(mark, "icon-999.png 404");
            requested(mark, "icon-102.png 200");
            Phone.waitFor(() -> ((GameItem) items().elementAt(1)).icon != Phone.field(store(), "defaultImage"), "second icon");
            assertEquals("A,B", names());
            assertTrue(((GameItem) items().elementAt(0)).icon == Phone.field(store(), "defaultImage"));
            // image failures are silent
            assertNull(box());
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void repliesFollowTheProtocolRules() throws Exception {
        String img = "http://" + host + "/highscore/img/";
        HttpServer fake = fake("cid=", "OK " + row("A", img + "icon-101.png") + "\r\n1",
                "ListGameStore", CATEGORIES,
                // one leading and one trailing '|' are dropped from the screenshot list
                "GameDetail", "OK 42\u0014Dòng một\nDòng hai\u0014|" + img + "shot-101-1.png|" + img + "shot-101-2.png|",
                "GameScore", "R:Chưa có điểm cao",
                // an SMS reply without "M:" is ignored
                "GameSms", "OK 8079");
        int mark = Phone.serverLog.size();
        try {
            SplashScreen.serverHost = "127.0.0.1:" + fake.getAddress().getPort();
            openStore();
            waitList("A");
            GameItem item = (GameItem) items().elementAt(0);
            // the SMS and score paths are trimmed
            assertEquals("/?ctrl=GameSms&id=1", item.downloadUrl);
            assertEquals("/?ctrl=GameScore&id=1", item.scoreUrl);
            openDetail("Dòng một\nDòng hai");
            DetailView detail = (DetailView) Phone.field(store(), "detailPanel");
            Phone.waitFor(() -> detail.screenshots != null && detail.screenshots.length == 2 && detail.screenshots[1].getWidth() == 120, "screenshots");
            requested(mark, "shot-101-2.png 200");
            assertEquals(42, item.downloads);
            Phone.key(Phone.FIRE);
            Phone.waitFor(() -> "Chưa có điểm cao".equals(Phone.field(store(), "statusText")), "no-score message");
            assertNull(Phone.field(store(), "highScores"));
            Phone.key(Phone.FIRE);
            Phone.key(Phone.LEFT_SOFT);
            Phone.waitFor(() -> HttpSender.getUrls(store().loaders[3])[0].isEmpty(), "SMS reply");
            Phone.key(Phone.LEFT_SOFT);
            assertEquals("Server đang bận. Vui lòng chờ phản hồi...", box());
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void searchKeyEncodesSpacesAndVietnameseLetters() {
        int mark = Phone.serverLog.size();
        openStore();
        waitList("Rừng Xanh Phiêu Lưu,Hang Động Tối");
        Phone.key(Phone.LEFT_SOFT);
        // typed on a full keyboard: the key codes are the characters
        for (char c : "game 1 đảo".toCharArray()) {
            Phone.key(c);
        }
        assertEquals("game 1 đảo", store().searchField.getText());
        Phone.tap(290, 220);
        requested(mark, "key=game%201%20%111%1ea3o&page=1&perpage=8 200");
        waitList("Game 1 Đảo Kho Báu");
        assertEquals(1, GameStoreScreen.getSearchTotal(store()));
    }
}
