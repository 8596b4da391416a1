/*
 * Keeps a fixed static pool of five obstacles. Each one is moved ahead of the last spawned one
 * once it falls 200 px behind the camera. init must run before update or draw, since both index
 * the pool. Each act respawns its obstacle if needed and picks its type: a short block, a tall
 * block or a 3x5 grid held in a Board. It then tests the player for a hit or a pass bonus and
 * updates its effects and bonus sprite. currentVariant and lastX are shared by all pool members,
 * so spawn spacing and colour depend on the order obstacles recycle.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Các chướng ngại vật được dùng lại theo vòng và tái sinh phía trước camera.
public final class ObstaclePool {
	/**
	 * Colour variant shared by every obstacle; the player must match it to pass instead of being
	 * hit.
	 */
	private static int currentVariant = 0;
	
	private static int POOL_SIZE = 5;
	private static ObstaclePool[] pool;
	/**
	 * x of the most recently placed obstacle; each respawn is placed relative to it.
	 */
	private static int lastX = 700;
	
	private int type;
	private int width;
	private int height;
	private int x;
	private int y;

	private Board hitbox;
	private Effect sprite;
	private static int spawnCount = 0;
	private int frame = 2;

	private int frameTick = 0;

	public static void init() {
		lastX = 700;
		pool = new ObstaclePool[POOL_SIZE];
		for(int i=0; i<POOL_SIZE; i++)
			pool[i] = new ObstaclePool();
		currentVariant = 0;
	}

	public static void release() {
		pool = null;
	}
	//hàm xử lí vật cản có tùy trường hợp 
	public static void update() {
		for (int i = 0; i < POOL_SIZE; i++) {
			if(pool[i] != null) {
				pool[i].act();
			}
		}
	}
	//vẽ vật cản 
	public static void draw(Graphics gg) {
		for (int i = 0; i < POOL_SIZE; i++) {
			if(pool[i] != null) {
				pool[i].paint(gg);
			}
		}
	}

	//xuất hiện và XỬ LÍ TRƯỜNG HỢP NÉ VẬT CẢN THEO NHẢY

	private int offsetX;
	private EffectGroup effects;


	private void act() {
		//xuất hiện 
		if(this.x < Game.camera.x-200) {
			Random rd = Game.random;
			// A 4-in-10 chance gives a close gap of 650 to 699 px, at most three times in a row.
			// Otherwise the gap is 740 to 839 px and the run count resets. For example, with lastX
			// 700 a close spawn lands at 1350 to 1399.
			if(rd.nextInt(10) <= 3 && spawnCount < 3) {
				spawnCount++;
				this.x = ObstaclePool.lastX + 650 + rd.nextInt(50);

			} else {
				spawnCount = 0;
				this.x = ObstaclePool.lastX + 740 + rd.nextInt(100);
			}
			ObstaclePool.lastX = x;
			
			// The variant is re-chosen only for spawns beyond the first screen, and both colours
			// appear only after level 5.
			if(this.x > Core.GameEngine.screenWidth + 100) {

				if(GameState.currentLevel > 5)
					ObstaclePool.currentVariant = rd.nextInt(2);
				else 
					ObstaclePool.currentVariant = 0;
			}
			
			// Type 2 sets no width or offset; it uses the Board's own grid instead.
			this.type = rd.nextInt(3);

			if(this.type == 0){
				this.offsetX = 10;

				this.width = 30;
				this.height = 60;
			} else 
			if(this.type == 1){
				this.offsetX = 0;

				this.width = 60;
				this.height = 110;
			}

			if(this.type == 0)
				this.y = Game.groundOffset;
			else if(this.type == 1)
				this.y = Game.groundOffset - 60;
			else {

				// The grid takes the shared variant now, so a later variant change does not
				// recolour it.
				hitbox.type = currentVariant;
				if(hitbox.type == 0)
					hitbox.sprite.setFrames(Sprites.doObstacles, 4, 5, 2);
				else 
					hitbox.sprite.setFrames(Sprites.vangObstacles, 4, 5, 2);

				hitbox.y = Game.groundOffset-100;
				hitbox.x = this.x;

			}
			if(this.type == 1){
				// Each case has a 3-in-50 chance per respawn of spawning an effect near the
				// obstacle.
				if(rd.nextInt(50) <= 2)
					effects.spawn(0, this.x + this.offsetX + this.width / 2-110, Game.groundOffset);
			} else if(this.type != 2){ 
				if(rd.nextInt(50) <= 2) 
					effects.spawn(1, this.x + this.offsetX + this.width / 2-100, Game.groundOffset-55);
			}
			// comboCount is reset whenever it reaches 10, even when the 4-in-100 roll for the
			// bonus sprite fails.
			if(Game.comboCount >= 10) {
				if(rd.nextInt(100) <= 3) {
					sprite.start(1);
					sprite.x = Game.player.posX + 300;
				}
				Game.comboCount = 0;
			}
		}
		//vật cản dạng lưới 3x5
		if(this.type == 2) {
			Board h = hitbox;
			Player player = Game.player;
			// Nhân vật vô hiệu hoặc đang làm animation đặc biệt thì không nhận hit/bonus.
			if(!player.invincible) {
				if(!player.bonusActive) {
					if(player.state != 4 && player.state != 5) {
						//2 vòng lồng nhau lấy từng vật cản r so sấnh 
						vl: for(int i=0; i<3; i++) {
							for(int j=0; j<5; j++) {
								if(h.pattern[i][j]) {
									// bỏ qua khi nhân vật ở trạng thái 4
									if(player.state == 4) 
										continue;
									if(player.variant == h.type) {
										// Cell (i, j) is a 40x40 box at h.x+j*20+10, h.y+i*50-40.
										// Player boxes extend hitHeight upward from posY minus
										// hitOffsetY.
										if(Core.GameEngine.rectsOverlap(h.x+j*20+10, h.y+i*50-40, 40, 40,
											player.posX+player.hitOffsetX, player.posY-player.hitHeight-player.hitOffsetY, player.hitWidth, player.hitHeight)){
											player.startHit();
											break vl;
										}
										else if(player.posX != 0 && h.x != 0){
											// sqrt(d) <= 10 holds only for d from 0 to 100, since
											// a negative d gives NaN and fails. For example, d=64
											// gives 8 and scores, while d=121 gives 11 and does
											// not.
											if(player.posX+player.hitOffsetX >= h.x+j*20+10 && Math.sqrt(player.posX+player.hitOffsetX-(h.x+j*20+10)) <= 10) {
												if(!player.passScored) {
													// Each pass adds 1 point. From the third pass in a
													// streak it adds (streak-2)*3 more, so streak 3 adds
													// 3 and streak 4 adds 6.
													Game.passPoints = 1;
													GameState.score += Game.passPoints;
													Game.passPoints = 0;
													player.passScored = true;
													player.passStreak++;
													if(player.passStreak >= 3) {
														GameState.score += (player.passStreak-2)*3;
														player.comboShown = true;
														player.comboTimer = 20;
													}
												}
											}
										}

									} else {
										// With the wrong variant, being 0 to 100 px past a filled
										// cell's left edge is a hit, whatever the height.
										if(Math.sqrt(player.posX+player.hitOffsetX-(h.x+j*20+10)) <= 10){
											player.startHit();
											break vl;
										}
									}
								}
							}
						}
					}
				}
			}
		} 
		//né vật cản bình thường
		else {
			Player player = Game.player;
			if(!player.invincible) {
				if(!player.bonusActive) {
					if(player.state != 4 && player.state != 5) {
						if(player.variant == currentVariant) {
							// The obstacle box spans from y-height up to y, and x+offsetX across,
							// matching its bottom-anchored sprite.
							if(Core.GameEngine.rectsOverlap(player.posX+player.hitOffsetX, player.posY-player.hitHeight-player.hitOffsetY, player.hitWidth, player.hitHeight,
									 this.x + this.offsetX, this.y-this.height, this.width, this.height)) {
								player.startHit();
							} else if(player.posX != 0 && this.x != 0){;
								
								if(player.posX+player.hitOffsetX >= this.x + this.offsetX && Math.sqrt(player.posX+player.hitOffsetX-(this.x + this.offsetX)) <= 10) {
									if(!player.passScored) {
										Game.passPoints = 1;
										GameState.score += Game.passPoints;
										Game.passPoints = 0;
										player.passScored = true;
										player.passStreak++;
										if(player.passStreak >= 3) {
											GameState.score += (player.passStreak-2)*3;
											player.comboShown = true;
											player.comboTimer = 20;
										}
									}
								}
							}
						} else {
							// Wrong colour: any overlap in x within 100 px counts as a hit, so
							// jumping does not help.
							if(Math.sqrt(player.posX+player.hitOffsetX-(this.x + this.offsetX)) <= 10){
								player.startHit();
							}
						}	
					}
				}
			}
		}//het ne

		effects.update();
		sprite.checkHit();
	}
	///ve vat can 
	private void paint(Graphics gg) {
		// Anchor 36 is Graphics.BOTTOM|LEFT, so y is the obstacle's base at ground level.
		if(type == 0) {
			if(currentVariant == 0)
				gg.drawImage(Sprites.doObstacles[0], x - Game.camera.x, y, 36);
			else 
				gg.drawImage(Sprites.vangObstacles[0], x - Game.camera.x, y, 36);
		} else if(type == 1) {
			if(currentVariant == 0) {
				gg.drawImage(Sprites.doObstacles[frame], x - Game.camera.x, y, 36);
				gg.drawImage(Sprites.doObstacles[frame], x+20 - Game.camera.x, y, 36);
				gg.drawImage(Sprites.doObstacles[frame], x+40 - Game.camera.x, y, 36);
			} else {
				gg.drawImage(Sprites.vangObstacles[frame], x - Game.camera.x, y, 36);
				gg.drawImage(Sprites.vangObstacles[frame], x+20 - Game.camera.x, y, 36);
				gg.drawImage(Sprites.vangObstacles[frame], x+40 - Game.camera.x, y, 36);
			}
			// Frames 2 and 3 alternate every other paint call; frameTick restarts at 0 so the
			// cycle stays two calls long.
			frameTick++;
			if(frameTick >= 2) {
				frame++;
				if(frame > 3)
					frame = 2;
				frameTick = 0;
			}
		} else if(type == 2) {
			hitbox.paint(gg);
		}

		effects.paint(gg);
		sprite.paint(gg);
	}

	/**
	 * Each member owns its own grid, effect group and bonus sprite. The grid is given this
	 * obstacle as its owner.
	 */
	public ObstaclePool() {
		hitbox = new Board(this);

		effects = new EffectGroup();
		sprite = new Effect();
		sprite.reset();
	}
}
