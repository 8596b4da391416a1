package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Màn hình giới thiệu / credits: hiển thị logo, thông tin nhóm và hỗ trợ game.
public final class CreditsScreen extends Core.BaseScreen {

	private Image logoImage = null;

	private Image backIconImage = null;

	// Tiêu đề và nội dung của từng mục.
	private String[][] texts = { { "Ngựa Thần Nhậm Chức", "Phiên bản " + Core.GameEngine.instance.version }, { "Tổng đài CSKH", "1900000000" }, { "Chuẩn bị chơi", "Năm 2014 là năm Giáp Ngọ. Năm nay, linh thú được Ngọc Hoàng giao cho nhiệm vụ trông coi trần gian là Ngựa Thần. Rắn Thần là linh vật canh giữ nhân gian 2013 biết được tin này và cảm thấy cay cú trong lòng và quyết tâm ngăn chặn không cho Ngựa Thần đến nhân gian để nhận nhiệm vụ. Rắn Thần đã biến thành 1 con rắn hổ mang khổng lồ và truy đuổi Ngựa Thần nhằm ngăn cản Ngựa Thần,không cho Ngựa Thần tới nhân gian để nhậm chức cai quản. Người chơi sẽ vào vai Ngựa Thần và thực hiện quãng đường chạy xuyên suốt nhiều màn chơi để đưa Ngựa Thần tới nơi nhậm chức cai quản. Khung cảnh game diễn ra ở vùng nông thôn thời xưa" }, { "Cách chơi", "Trong game sẽ có các chướng ngại vật cản đường người chơi,người chơi sẽ phải bấm phím trên điện thoại để né tránh chướng ngại vật. Cục đá: gây nguy hiểm phía GIỪA-DƯỚI,nhấn phím LÊN hoặc phím 6 để tránh né (nhảy lên). Gai nhọn mọc 2 phía: gây nguy hiểm phía TRÊN-DƯỚI,nhấn phím PHẢI hoặc phím 8 để né tránh (nhảy tới). Cục đá lửa khổng lồ: gây nguy hiểm phía GIỮA-TRÊN,nhấn phím DƯỚI hoặc phím 2 để né tránh (chạy khom đầu xuống). Người chơi nhấn nút OK để ngựa chuyển màu" }, { "Lập trình", "Trần Văn Bình" }, { "Đồ họa", "Lê Thị Hoa" }, { "Bản quyền", "Sao Mai Games" }, { "Giới thiệu chung", "Được thành lập từ năm 2010 từ một bộ phận của Tập đoàn Ánh Dương, Sao Mai Games ra đời với mục tiêu cung cấp những sản phẩm game và ứng dụng trên điện thoại di động, game trên nền Flash, wap phục vụ nhu cầu giải trí của người Việt. Với đội ngũ không ngừng phát triển về chất lượng cũng như số lượng, Sao Mai Games chọn cho mình hướng đi riêng trước việc ngày càng nhiều đơn vị nhảy vào thị trường game, đó là xây dựng game gắn với truyền thống văn hóa, lịch sử, xã hội của người Việt. Cho đến nay, Sao Mai Games đã vươn lên thành một trong những nhà cung cấp game và ứng dụng hàng đầu cho các Công ty viễn thông tại Việt Nam như Sóng Mới, Liên Tuyến...." } };

	private Image horseImage;

	private int transitionProgress = 0;

	private Image backgroundImage;

	private Image frameImage;

	// Vị trí cuộn dọc của nội dung.
	private int scrollY = offsetY + viewHeight - 30;

	// Tạm dừng cuộn.
	private boolean paused = false;

	// Các dòng đã ngắt của từng mục.
	private String[][] wrappedTexts = null;

	// Nạp toàn bộ ảnh cần dùng trước khi bắt đầu hoạt ảnh.
	public final void onEnter() {
		try {
			// The field initializer's start position is overwritten here, so content begins
			// scrolling from mid-view each time the screen is loaded.
			this.scrollY = offsetY + (viewHeight >> 1);
			this.logoImage = Image.createImage("/menu/Present.png");
			
			this.backIconImage = Image.createImage("/main_splash/iconback.png");
			this.backgroundImage = Image.createImage("/help/backhelp.png");
			this.horseImage = Image.createImage("/help/nguahelp.png");
			this.frameImage = Image.createImage("/help/khunghelp.png");
		} catch (IOException ex) {
		}
		// Runs after the try even if an image failed to load, so wrappedTexts is never null once
		// onEnter() returns.
		this.wrapTexts();
	}

	// Ngắt dòng nội dung theo chiều rộng khung.
	public final void wrapTexts() {
		// One row per entry in texts; only the body (index 1) is wrapped, titles are drawn as
		// single lines.
		this.wrappedTexts = new String[this.texts.length][];
		for (int i = 0; i < this.wrappedTexts.length; i++) {
			this.wrappedTexts[i] = Core.GameEngine.instance.mediumFont.wrapText(this.texts[i][1],
					viewWidth - 80);
		}
	}

	// Giải phóng ảnh và các dòng nội dung.
	public final void releaseResources() {
		this.logoImage = null;
		this.backIconImage = null;

		// Clears each row but keeps the outer array, so wrapTexts() must run again before paint
		// reads wrappedTexts[k].length.
		for (int i = 0; i < this.wrappedTexts.length; i++) {
			this.wrappedTexts[i] = null;
		}
		this.horseImage = null;
		this.backgroundImage = null;
		this.frameImage = null;
	}

	// Vùng chạm của nút quay lại ở góc dưới phải.
	public final void onShow() {
		// Touch area is the 50x50 square in the bottom-right corner, matching where the back icon
		// is drawn in paint.
		Core.SoftKeyBar.addKey(2, Core.GameEngine.screenWidth - 50, Core.GameEngine.screenHeight - 50, 50, 50);
	}

	// Phím 17/20: về menu chính; phím 18: dừng hoặc tiếp tục cuộn.
	public final void handleKey(int key) {
		
			switch (key) {
			case 17:
			case 20: {
				// switchScreen must run first so currentScreen is the main menu before the cast on
				// the next line.
				switchScreen((short) 1);
				((MainMenuScreen) Core.GameEngine.instance.currentScreen).loadMainMenu();
				MainMenuScreen.state = 2;
				break;
			}
			case 18: {
				this.paused = !this.paused;
				break;
			}

		}
	}

	public final void onPointerReleased(int button, int x, int y) {

		// A touch with id -1 toggles pausing the same way key 18 does; id 2 is the back button
		// registered in onShow.
		if (button == -1) {
			this.paused = !this.paused;
		} else if (button == 2) {
			handleKey(17);
		}
	}

	// Cập nhật hiệu ứng chuyển cảnh.
	public final void update() {

		if (this.transitionProgress < 150) {
			// Moves a quarter of the remaining distance to 150, rounded up by the +4: from 0 it
			// goes 0, 38, 66, 87, 102, ... and reaches 150 without overshooting.
			this.transitionProgress += 150 - this.transitionProgress + 4 >> 2;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
		g.drawImage(backgroundImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, 3);
		g.drawImage(frameImage, offsetX + 30 + (viewWidth >> 1), offsetY + 30,
				Graphics.TOP | Graphics.HCENTER);

		g.drawImage(horseImage, offsetX - 100 + (viewWidth >> 1), offsetY + 30
				+ frameImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		// The shift binds after the addition, so x is (70 + screenWidth) / 2; for a 240-wide
		// screen that is 155.
		g.drawImage(logoImage, 70 + Core.GameEngine.screenWidth >> 1, offsetY + (logoImage.getHeight() / 2), 3);

		// Clip keeps scrolling text inside the frame; drawing is also skipped outside
		// offsetY+20..offsetY+viewHeight-40 to save work on lines that would be clipped anyway.
		g.setClip(offsetX, offsetY + 40, viewWidth + 25, viewHeight - 90);
		int j = this.scrollY;
		for (int k = 0; k < this.texts.length; k++) {

			if (j > offsetY + 20 && j < offsetY + viewHeight - 40) {
				drawLargeText(g, this.texts[k][0], offsetX + 30 + (viewWidth >> 1), j,
						2, 0);
			}
			// j advances even for lines that are not drawn, so every entry keeps its layout
			// position while scrolling.
			j += 10 + Core.GameEngine.instance.bigFont.getGlyphSize();
			for (int i = 0; i < this.wrappedTexts[k].length; i++, j += Core.GameEngine.instance.mediumFont
					.getGlyphSize()) {

				if (j > offsetY + 20 && j < offsetY + viewHeight - 40) {
					drawSmallText(g, this.wrappedTexts[k][i], offsetX + 30 + (viewWidth >> 1), j,
							2, 0);
				}
			}
			// One blank body line separates consecutive entries.
			j += Core.GameEngine.instance.mediumFont.getGlyphSize();
		}

		if (!this.paused) {

			// j is now just below the last line; once that has scrolled above the top limit, the
			// list restarts from near the bottom of the view.
			if (j < offsetY + 20) {

				this.scrollY = viewHeight - 20;
			} else {
				this.scrollY--;
			}
		}

		// The clip must be reset before drawing the back icon, which lies outside the text area.
		clipToScreen(g);
		g.drawImage(backIconImage, Core.GameEngine.screenWidth - 10, Core.GameEngine.screenHeight - 5, 40);
	}
}
