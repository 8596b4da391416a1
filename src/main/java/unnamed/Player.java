package unnamed;

/**
 * Holds the player's position, hit box, animation and timers. handleInput and startHit change its
 * state, and each call to tick moves the player, runs the countdowns and scrolls the camera.
 */
public final class Player {

    /**
     * Horizontal position. It grows by speed every tick, is passed to the camera, and picks the
     * speed band while the bonus is active.
     */
    public int posX;
    public int posY;
    /**
     * Distance added to posX each tick. It is chosen anew every tick, by level and distance
     * normally or by posX during the bonus.
     */
    private int speed;
    /**
     * Vertical velocity of a jump. It is added to posY each airborne tick and then raised by
     * gravity.
     */
    private int velocityY;
    private int gravity = 1;
    /**
     * Hit box offset and size, set per state by setState. A jump uses 20 by 60 at offset 45,40,
     * and state 3 uses 80 by 45 at offset 15,0.
     */
    int hitOffsetX;
    int hitOffsetY;
    int hitWidth;
    int hitHeight;
    /**
     * State code: 0 on the ground, 1 jump, 2 and 3 timed sprite actions, 4 entered by startHit, 5
     * entered after the last life is lost, and 6.
     */
    public int state;
    FrameAnimation sprite;
    private int frameCounter;
    private int cooldown;
    /**
     * Lives left. tick removes one each time a hit animation has ended, and reaching zero freezes
     * play and opens the dialog.
     */
    int lives = 2;
    /**
     * A value of 0 takes frames from Sprites.doSet and any other value from Sprites.vangSet.
     * handleInput toggles it between 0 and 1.
     */
    int variant;
    /**
     * invincibleTimer and bonusTimer count down in tick only while invincible or bonusActive is
     * set.
     */
    int invincibleTimer = 0;
    int bonusTimer = 0;
    boolean invincible = false;
    boolean bonusActive = false;
    boolean passScored = false;
    int passStreak = 0;
    boolean comboShown = false;
    int comboTimer = 0;
    /**
     * Ticks before another jump is accepted. handleInput sets it to 50 and tick counts it down.
     */
    private int jumpCooldown = 0;
    private int actionCooldown = 0;
    private int spawnTimer = 5;
    int stunTimer = 0;
    /**
     * Set when the hit animation finishes. The next tick consumes it to take a life.
     */
    private boolean respawnPending = false;
    int effectFrame = 0;
    int snakeFrame = 0;
    int snakeTimer = 0;
    int snakeAttack = 0;
    int distance = 0;
    /**
     * Ticks left for state 2, set to 80 on entry.
     */
    private int flyTimer = 0;
    /**
     * Per-level distance marks, indexed by currentLevel - 1, that split a level into speed phases.
     */
    private int[] levelThresholds;

    /**
     * Starts on the ground at x 20 with two lives, variant 0 and all timers cleared.
     */
    public Player() {
        int[] counts = {4, 4, 4, 4, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8};
        this.levelThresholds = new int[]{150, 150, 200, 300, 400, 450, 500, 550, 600, 650, 700, 750, 800, 850, 900};
        this.sprite = new FrameAnimation();
        this.posX = 20;
        this.posY = Core.GameEngine.screenHeight - 65;
        // The state field is still 0 here, so the state-6 guard does not block this call, and the
        // hit box, ground height and running frames get set up.
        setState(0);
        this.lives = 2;
        this.invincibleTimer = 0;
        this.bonusTimer = 0;
        this.invincible = false;
        this.bonusActive = false;
        this.variant = 0;
        this.actionCooldown = 0;
        this.comboTimer = 0;
        this.spawnTimer = 5;
        this.respawnPending = false;
        this.effectFrame = 0;
        this.snakeFrame = 0;
        this.snakeTimer = 0;
        this.snakeAttack = 0;
        this.stunTimer = 0;
        this.distance = 0;
    }

    /**
     * Sets hit box, frames and motion for the new state. Cases 0, 2, 4 and 5 store the state and
     * return, cases 1, 3 and 6 break and store it after the switch, and an unknown code leaves
     * everything unchanged.
     */
    public final void setState(int newState) {
        // once in state 6 the player stays there
        if (this.state == 6) {
            return;
        }
        switch (newState) {
            case 0:
                this.hitOffsetX = 45;
                this.hitOffsetY = 0;
                this.hitWidth = 20;
                this.hitHeight = 70;
                this.velocityY = 0;
                this.posY = Core.GameEngine.screenHeight - 65;
                if (this.variant == 0) {
                    this.sprite.setFrames(Sprites.doSet[0], 0, 5, 5);
                } else {
                    this.sprite.setFrames(Sprites.vangSet[0], 0, 5, 5);
                }
                this.state = newState;
                this.frameCounter = 0;
                return;
            case 1:
                this.hitOffsetX = 45;
                this.hitOffsetY = 40;
                this.hitWidth = 20;
                this.hitHeight = 60;
                // Unlike states 0, 4 and 5, the jump counts frameCounter up instead of clearing
                // it.
                this.frameCounter++;
                // With gravity 1 this gives a 26-tick jump. Velocities -12 to -1 lift posY by 78,
                // ticks 13 to 25 add 0 through 12 and bring it back to the ground, and tick 26
                // overshoots by 13 and lands.
                this.velocityY = -12;
                if (this.variant == 0) {
                    this.sprite.setFrames(Sprites.doSet[1], 0, 2, 5);
                } else {
                    this.sprite.setFrames(Sprites.vangSet[1], 0, 2, 5);
                }
                this.sprite.setFrameDelay(2, 1);
                break;
            case 2:
                this.hitOffsetX = 40;
                this.hitOffsetY = 30;
                this.hitWidth = 50;
                this.hitHeight = 20;
                if (this.variant == 0) {
                    this.sprite.setFrames(Sprites.doSet[2], 0, 2, 5);
                } else {
                    this.sprite.setFrames(Sprites.vangSet[2], 0, 2, 5);
                }
                this.sprite.setFrameDelay(25, 2);
                this.state = newState;
                // Upper bound on how long state 2 lasts; tick may end it earlier when the
                // animation finishes.
                this.flyTimer = 80;
                return;
            case 3:
                this.hitOffsetX = 15;
                this.hitOffsetY = 0;
                this.hitWidth = 80;
                this.hitHeight = 45;
                if (this.variant == 0) {
                    this.sprite.setFrames(Sprites.doSet[3], 0, 2, 5);
                } else {
                    this.sprite.setFrames(Sprites.vangSet[3], 0, 2, 5);
                }
                this.sprite.setFrameDelay(30, 2);
                break;
            case 4:
                this.hitOffsetX = 10;
                this.hitOffsetY = 0;
                this.hitWidth = 40;
                this.hitHeight = 80;
                this.velocityY = 0;
                if (this.variant == 0) {
                    this.sprite.setFrames(Sprites.doSet[4], 0, 1, 5);
                } else {
                    this.sprite.setFrames(Sprites.vangSet[4], 0, 1, 5);
                }
                this.state = newState;
                this.frameCounter = 0;
                return;
            case 5:
                this.hitOffsetX = 10;
                this.hitOffsetY = 0;
                this.hitWidth = 40;
                this.hitHeight = 80;
                this.velocityY = 0;
                if (this.variant == 0) {
                    this.sprite.setFrames(Sprites.doSet[5], 0, 0, 5);
                } else {
                    this.sprite.setFrames(Sprites.vangSet[5], 0, 0, 5);
                }
                this.state = newState;
                this.frameCounter = 0;
                return;
            case 6:
                // State 6 sets no hit box or frames, so it keeps those of the previous state.
                break;
            default:
                return;
        }
        this.state = newState;
    }

    /**
     * Puts the running frames of the current variant in place, whatever the state is.
     */
    private void resetFrame() {
        if (this.variant == 0) {
            this.sprite.setFrames(Sprites.doSet[0], 0, 5, 5);
            return;
        }
        this.sprite.setFrames(Sprites.vangSet[0], 0, 5, 5);
    }

    /**
     * Only the first active mapped action is handled, checked in the order 12, 15, 13, 18.
     */
    public final void handleInput(int keyCode) {
        if (Core.KeyMapper.isActive((short) 12)) {
            // A jump needs the ground state and an expired jumpCooldown; a press while airborne or
            // cooling down is dropped.
            if (state == 0 && jumpCooldown <= 0) {
                Core.SoundManager.instance.play(2, 1);
                jumpCooldown = 50;
                setState(1);
                passScored = false;
                return;
            }
            return;
        } else if (Core.KeyMapper.isActive((short) 15)) {
            if (state == 0) {
                Core.SoundManager.instance.play(3, 1);
                setState(2);
                passScored = false;
                return;
            }
            return;
        } else if (Core.KeyMapper.isActive((short) 13)) {
            if (state == 0) {
                Core.SoundManager.instance.play(4, 1);
                setState(3);
                passScored = false;
                return;
            }
            return;
        } else if (Core.KeyMapper.isActive((short) 18)) {
            // Switching variant works in any state and always shows the running frames of the new
            // set.
            if (this.variant == 0) {
                this.variant = 1;
                resetFrame();
                return;
            } else {
                this.variant = 0;
                resetFrame();
                return;
            }
        } else {
            return;
        }
    }

    public final void startHit() {
        // A hit is ignored during actionCooldown or stunTimer, while in state 4 or 5, or while a
        // respawn waits, so repeated calls during one hit take only one life.
        if (actionCooldown <= 0 && stunTimer <= 0 && state != 4 && state != 5 && !respawnPending) {
            passStreak = 0;
            // On the last life snakeAttack is set in place of snakeTimer; all three are set each
            // time so values from an earlier hit do not linger.
            if (lives > 1) {
                snakeTimer = 40;
                snakeFrame = 0;
            } else {
                snakeAttack = 40;
                snakeTimer = 0;
                snakeFrame = 0;
            }
            // For 25 ticks after a hit, further hits are ignored even after state 4 has ended.
            actionCooldown = 25;
            setState(4);
        }
    }

    /**
     * The whole tick is skipped while playerFrozen is set. Counters count down first, then the
     * speed is chosen and applied, then the state's movement and animation run.
     */
    public final void tick() {
        if (!Game.playerFrozen) {
            if (jumpCooldown > 0) {
                jumpCooldown--;
            }
            if (spawnTimer > 0) {
                spawnTimer--;
            }
            if (actionCooldown > 0) {
                actionCooldown--;
            }
            // The respawn runs one tick after the hit animation ends, because tick sets
            // respawnPending only once sprite.advance reports the end in the HIT branch.
            if (respawnPending) {
                respawnPending = false;
                // Leaving state 4 comes first. On the last life the switch to state 5 just below
                // replaces it, and if lives are already gone or a dialog is open the player stays
                // in state 0.
                setState(0);
                // With lives at 2 the first hit leaves 1 and returns to state 0; the second leaves
                // 0, enters state 5 and opens the dialog. The dialogOpen check stops a second
                // death while a dialog is showing.
                if (lives > 0) {
                    lives--;
                    if (lives > 0) {
                        setState(0);
                    } else if (lives <= 0 && !Game.dialogOpen) {
                        // smsTier is raised once per death, before the dialog opens.
                        Game.smsTier++;
                        setState(5);
                        Game.dialogOpen = true;
                        Game.dialogImagesLoaded = false;
                        // Setting playerFrozen makes the whole of tick skip from the next call on,
                        // so timers, score and animation all stop.
                        Game.playerFrozen = true;
                    }
                }
            }
            // The combo display lasts comboTimer ticks; the timer is clamped at zero when the
            // display is hidden.
            if (comboShown) {
                comboTimer--;
                if (comboTimer <= 0) {
                    comboTimer = 0;
                    comboShown = false;
                }
            }
            // the speed depends on the level and the distance covered in it
            if (!bonusActive) {
                // Levels outside 1 to 15 match no branch and keep the speed from the previous
                // tick.
                if (GameState.currentLevel == 1) {
                    this.speed = 4;
                } else if (GameState.currentLevel == 2) {
                    // Level 2 example: threshold 150 divided by 3 is 50, so a distance up to 50
                    // runs at 4 and anything beyond runs at 5.
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 4;
                    } else {
                        this.speed = 5;
                    }
                } else if (GameState.currentLevel == 3) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 2) {
                        this.speed = 5;
                    } else {
                        this.speed = 6;
                    }
                } else if (GameState.currentLevel == 4) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 5;
                    } else {
                        this.speed = 6;
                    }
                } else if (GameState.currentLevel == 5) {
                    this.speed = 6;
                } else if (GameState.currentLevel == 6) {
                    this.speed = 4;
                } else if (GameState.currentLevel == 7) {
                    this.speed = 4;
                } else if (GameState.currentLevel == 8) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 4;
                    } else {
                        this.speed = 5;
                    }
                } else if (GameState.currentLevel == 9) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 4;
                    } else {
                        this.speed = 5;
                    }
                } else if (GameState.currentLevel == 10) {
                    this.speed = 5;
                } else if (GameState.currentLevel == 11) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 4;
                    } else if (this.distance > this.levelThresholds[GameState.currentLevel - 1] / 3 && this.distance <= (this.levelThresholds[GameState.currentLevel - 1] << 1) / 3) {
                        this.speed = 5;
                    } else {
                        this.speed = 6;
                    }
                } else if (GameState.currentLevel == 12) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 4;
                    } else if (this.distance > this.levelThresholds[GameState.currentLevel - 1] / 3 && this.distance <= (this.levelThresholds[GameState.currentLevel - 1] << 1) / 3) {
                        this.speed = 5;
                    } else {
                        this.speed = 6;
                    }
                } else if (GameState.currentLevel == 13) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 5;
                    } else if (this.distance > this.levelThresholds[GameState.currentLevel - 1] / 3 && this.distance <= (this.levelThresholds[GameState.currentLevel - 1] << 1) / 3) {
                        this.speed = 5;
                    } else {
                        this.speed = 6;
                    }
                } else if (GameState.currentLevel == 14) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 5;
                    } else if (this.distance > this.levelThresholds[GameState.currentLevel - 1] / 3 && this.distance <= (this.levelThresholds[GameState.currentLevel - 1] << 1) / 3) {
                        this.speed = 6;
                    } else {
                        this.speed = 6;
                    }
                } else if (GameState.currentLevel == 15) {
                    if (this.distance <= this.levelThresholds[GameState.currentLevel - 1] / 3) {
                        this.speed = 6;
                    } else if (this.distance > this.levelThresholds[GameState.currentLevel - 1] / 3 && this.distance <= (this.levelThresholds[GameState.currentLevel - 1] << 1) / 3) {
                        this.speed = 6;
                    } else {
                        this.speed = 6;
                    }
                }
            } else if (this.posX / 100 < 1000) {
                this.speed = 16;
            } else if (this.posX / 100 < 2000) {
                this.speed = 28;
            } else if (this.posX / 100 < 3000) {
                this.speed = 32;
            } else {
                this.speed = 36;
            }
            // Each timer counts down only while its flag is set; reaching zero clears the flag and
            // clamps the timer at zero.
            if (invincible) {
                invincibleTimer--;
                if (invincibleTimer <= 0) {
                    invincibleTimer = 0;
                    invincible = false;
                }
            }
            if (bonusActive) {
                bonusTimer--;
                if (bonusTimer <= 0) {
                    bonusTimer = 0;
                    bonusActive = false;
                }
            }
            if (cooldown > 0) {
                cooldown--;
            }
            // An open dialog or menu sets the speed to zero after it is chosen, so the player stops
            // and the camera gets a speed of 0.
            if (Game.dialogOpen || Game.smsDialogOpen || Game.menuOpen) {
                speed = 0;
            }
            // The speed moves posX even in states 4 and 5, unless a dialog or menu has set it to
            // zero.
            posX += speed;
            if (state == 0) {
                sprite.advance();
            } else if (state == 1) {
                sprite.advance();
                posY += this.velocityY;
                int prevVelocityY = this.velocityY;
                this.velocityY += gravity;
                // Every tick in the air adds 4 on top of the normal speed.
                posX += 4;
                // velocityY is read after gravity is added. Frame 1 shows on the way up, and frame
                // 2 shows from the top of the arc (velocity 0) onward.
                if (this.velocityY < 0) {
                    sprite.currentFrame = 1;
                } else {
                    sprite.currentFrame = 2;
                }
                // Checking velocityY > 0 keeps the rising part of the jump from landing. posY is
                // clamped so the jump never ends below the ground line.
                if (this.velocityY > 0 && posY > Core.GameEngine.screenHeight - 65) {
                    posY = Core.GameEngine.screenHeight - 65;
                    setState(0);
                }
            } else if (state == 2) {
                // flyTimer is decremented first. On the tick it reaches zero the height is not
                // held, and on the next tick the else branch ends the state, unless the animation
                // has already ended it.
                if (flyTimer > 0) {
                    flyTimer--;
                    if (flyTimer > 0) {
                        // Held 30 below the ground value screenHeight - 65 for as long as the
                        // state lasts.
                        posY = Core.GameEngine.screenHeight - 95;
                        if (sprite.advance()) {
                            setState(0);
                            posY = Core.GameEngine.screenHeight - 65;
                        }
                    } else if (sprite.advance()) {
                        setState(0);
                        posY = Core.GameEngine.screenHeight - 65;
                    }
                } else {
                    setState(0);
                    posY = Core.GameEngine.screenHeight - 65;
                }
            } else if (state == 3) {
                // The state ends as soon as the animation reports its end.
                if (sprite.advance()) {
                    setState(0);
                }
            } else if (state == 4) {
                // When the hit animation ends, the sound plays and respawnPending hands the life
                // loss to the next tick.
                if (sprite.advance() && !respawnPending) {
                    respawnPending = true;
                    Core.SoundManager.instance.play(5, 1);
                }
            } else if (state == 5) {
                sprite.advance();
            }
            // The camera gets posX and the absolute speed. The extra 4 per jump tick moves posX
            // but is not part of the speed passed.
            Game.camera.scroll(posX, Math.abs(speed));
        }
    }
}
