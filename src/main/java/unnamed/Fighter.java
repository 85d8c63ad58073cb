/*
 * A fighter driven by a per-tick animation state machine. onAction and keyReleased turn key codes
 * into states and direction steps. advanceFrame, called from update, moves the frame and position
 * and returns to idle when an animation ends. applyHit and applyDamage reduce health using the
 * Balance tables. The static GameState.inputLocked is shared with key handling: a move key pressed
 * from idle sets it, and the attack key or a matching key release clears it. While it is set, a
 * finished animation does not fall back to idle.
 */
package unnamed;

public class Fighter extends Actor {
	public byte partnerSlot = 0;
	public boolean forceHold;
	public boolean attackLanded;
	int lastDeltaX;
	int lastDeltaY;
	Actor[] partners;
	int maxHealth;
	int health;
	int comboStep;
	int spriteWidth;
	int spriteHeight;
	int spawnIndex;
	int startTick;
	int elapsedTicks;
	int lastKey;
	short hitCount;
	byte comboCount;
	boolean queuedAttack;
	boolean keepHold;
	boolean releasesLock;

	/**
	 * Returns the fighter to idle at 1000 health with no combo step. Sprite size comes from cell 0
	 * of state 0, and the sprite is placed with its bottom edge on Config.startY.
	 */
	void resetState() {
		this.attackLanded = false;
		this.attachIndex = Config.bodyTiles[4];
		this.frame = 0;
		this.maxHealth = 1000;
		this.health = 1000;
		this.startTick = spawnIndex;
		this.elapsedTicks = 0;
		this.state = 0;
		this.mode = 0;
		this.position.width = this.sprites.frames[this.state].cells[this.frame].width;
		this.position.height = this.sprites.frames[this.state].cells[this.frame].height;
		this.spriteWidth = this.position.width;
		this.spriteHeight = this.position.height;
		this.flipped = false;
		this.enabled = this.flipped;
		if (this.attachIndex != -1) {
			this.box = this.sprites.findHitBox(this.flipped, this.state, this.frame, this.attachIndex, this.position.x, this.position.y);
		}
		this.setPosition(Config.startX, Config.startY - this.spriteHeight);
		// -1 means no combo attack can start until comboStep is set to 0, 1 or 2.
		this.comboStep = -1;
		this.hitCount = 0;
		partnerSlot = 0;
	}

	void update() {
		advanceFrame();
		refreshOffset();
		updateBox();
		// Outside state 1, when an animation restarts at frame 0 the position is shifted by how
		// far the box moved, and the box is restored, so the hit box stays where it was on the
		// previous tick.
		if (this.state != 1 && this.frame == 0) {
			this.position.x -= this.box.x - this.previousBox.x;
			this.position.y -= this.box.y - this.previousBox.y;
			this.box.set(this.previousBox.x, this.previousBox.y, this.previousBox.width, this.previousBox.height);
		}
	}

	void advanceFrame() {
		elapsedTicks++;
		// A queued attack starts only once the idle animation reaches its last cell; the target
		// state waits in mode and its facing in enabled.
		if (queuedAttack && this.state == 0 && this.frame == this.sprites.frames[0].cellCount - 1) {
			this.state = this.mode;
			this.mode = 0;
			this.flipped = this.enabled;
			this.frame = 0;
			queuedAttack = false;
		} else if ((this.state != 2 && this.state != 7)
				|| ((this.state == 2 || this.state == 7) && this.frame < this.sprites.frames[this.state].cellCount - 1)) {
			// States 2 and 7 stop on their last cell; every other state keeps advancing and is
			// wrapped further below.
			this.frame++;
			// State 6 launches the partner actor as a projectile on its fifth frame
			if (this.state == 6 && this.frame == 5 && !this.partners[0].active && !this.attackLanded) {
				this.partners[0].active = true;
				this.partners[partnerSlot].state = 9;
				this.partners[partnerSlot].frame = 0;
				this.partners[partnerSlot].position = this.sprites.findHitBox(this.flipped, this.state, this.frame, 6, this.position.x, this.position.y);
				this.partners[partnerSlot].dirY = 0;
				this.partners[partnerSlot].flipped = this.flipped;
				// Because >> binds looser than + and -, the x shift is half of (box width ±
				// partner frame width); the projectile then moves 20 units per finished animation
				// cycle in the facing direction.
				if (this.flipped) {
					this.partners[partnerSlot].dirX = -20;
					this.partners[partnerSlot].position.x -= this.partners[partnerSlot].position.width
							+ this.partners[partnerSlot].sprites.getFrameWidth(this.partners[partnerSlot].frame) >> 1;
				} else {
					this.partners[partnerSlot].dirX = 20;
					this.partners[partnerSlot].position.x += this.partners[partnerSlot].position.width
							- this.partners[partnerSlot].sprites.getFrameWidth(this.partners[partnerSlot].frame) >> 1;
				}
			} else if (this.partners[0].active) {
				this.partners[0].frame++;
				// The projectile's position changes only when its animation wraps, by dirX and
				// dirY.
				if (this.partners[0].frame >= this.partners[0].sprites.frames[this.partners[0].state].cellCount) {
					this.partners[0].frame = 0;
					this.partners[0].position.x += this.partners[0].dirX;
					this.partners[0].position.y += this.partners[0].dirY;
					// The projectile is dropped once it is a screen width away
					if (((this.flipped) && (this.partners[0].position.x < this.position.x - GameState.screenWidth)) ||
							((!this.flipped) && (this.partners[0].position.x > this.position.x + GameState.screenWidth))) {
						this.partners[0].active = false;
					}
				}
			}
		}
		if (this.frame >= this.sprites.frames[this.state].cellCount) {
			// States 7 and 8 hold on their last cell instead of looping.
			if ((this.state == 8) || (this.state == 7)) {
				this.frame = (this.sprites.frames[this.state].cellCount - 1);
			} else {
				// Finishing state 3 always clears the input lock, so the fighter can return to
				// idle.
				if (this.state == 3) {
					GameState.inputLocked = false;
				}
				if (!GameState.inputLocked) {
					this.state = 0;
					// With releasesLock set, going idle sets the lock again.
					if (this.releasesLock) {
						GameState.inputLocked = true;
					}
				}
				this.attackLanded = false;
				this.frame = 0;
			}
		}
		// Movement is suppressed during state 3 unless forceHold is set for this tick.
		if (((this.dirX != 0) || (this.dirY != 0)) && ((this.state != 3) || (this.forceHold))) {
			setPosition(this.position.x + this.dirX, this.position.y + this.dirY);
		}
		lastDeltaX = this.dirX;
		lastDeltaY = this.dirY;
		// In state 1 the step is kept, so movement repeats on every tick in that state; in other
		// states a step lasts one tick.
		if (this.state != 1) {
			this.dirX = 0;
			this.dirY = 0;
		}
		if (!this.keepHold) {
			this.forceHold = false;
		}
	}

	/**
	 * Key codes come in pairs: 1/18 and 6/24 set a negative or positive y step, 2/20 and 5/22 a
	 * negative or positive x step, and 8/21 attacks. A move key pressed from idle enters state 1
	 * and sets the lock. Horizontal steps are ignored in state 2.
	 */
	void onAction(int type) {
		switch (type) {
			case 1:
			case 18:
				lastKey = type;
				if (this.state == 0) {
					this.setState((byte) 1, this.flipped);
					GameState.inputLocked = true;
				}
				this.dirY = -Config.verticalStep;
				this.dirX = 0;
				break;
			case 2:
			case 20:
				lastKey = type;
				if (this.state == 0) {
					this.setState((byte) 1, this.flipped);
					GameState.inputLocked = true;
				}
				if (this.state != 2) {
					this.dirX = -Config.horizontalStep;
				}
				this.dirY = 0;
				break;
			case 5:
			case 22:
				lastKey = type;
				if (this.state == 0) {
					this.setState((byte) 1, this.flipped);
					GameState.inputLocked = true;
				}
				if (this.state != 2) {
					this.dirX = Config.horizontalStep;
				}
				this.dirY = 0;
				break;
			case 6:
			case 24:
				lastKey = type;
				if (this.state == 0) {
					this.setState((byte) 1, this.flipped);
					GameState.inputLocked = true;
				}
				this.dirY = Config.verticalStep;
				this.dirX = 0;
				break;

			case 8:
			case 21:
				lastKey = type;
				GameState.inputLocked = false;
				// An attack is tried only from idle, with no projectile in flight, no landed hit
				// and a comboCount below 8.
				if ((this.state == 0) && (!this.partners[0].active)
						&& (!this.attackLanded)) {
					if (this.comboCount < 8) {
						this.queuedAttack = triggerComboAttack();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Example: health 200 is not below 150 but is below 250, so a hit of 90 becomes 90*90/100 =
	 * 81, and in state 2 with guard index 1 it becomes 81*20/100 = 16. At 1000 health or more no
	 * threshold matches, so the damage is applied unscaled, with no guard scale either.
	 */
	public void applyDamage(int damageValue,
								   int i) {
		// The first health threshold above the current health picks the damage scale
		for (short s = 0; s < Balance.DAMAGE_THRESHOLDS.length; s++) {

			int healthThreshold = 1000 * Balance.DAMAGE_THRESHOLDS[s] / 100;
			if (this.health < healthThreshold) {
				short[] adjusments = Balance.DAMAGE_SCALES;
				int adjustment = adjusments[s];
				damageValue = damageValue * adjustment / 100;

				if (this.state == 2) {
					int nItemModifier = Balance.GUARD_SCALES[i];
					damageValue = damageValue * nItemModifier / 100;
				}
				break;
			}

		}
		health -= damageValue;
	}

	/**
	 * Attack states 4, 5 and 6 pick columns 0, 1 and 2 of the SKILL_PARAMS row for the current
	 * step's character type, and the same index picks the guard scale; any other state deals no
	 * damage.
	 */
	void applyHit(int attackState) {
		switch (attackState) {
			case 4:
				applyDamage(Balance.SKILL_PARAMS[MatchScreen.characterTypes[GameState.step]][0],
						0);
				break;
			case 5:
				applyDamage(Balance.SKILL_PARAMS[MatchScreen.characterTypes[GameState.step]][1],
						1);
				break;
			case 6:
				applyDamage(Balance.SKILL_PARAMS[MatchScreen.characterTypes[GameState.step]][2],
						2);
				break;
			default:
				break;
		}

	}

	/**
	 * Any release cancels a queued attack, but only releasing the last pressed key clears the
	 * lock; states 1 and 2 then drop to idle.
	 */
	void keyReleased(int key) {
		queuedAttack = false;
		if (lastKey == key) {
			GameState.inputLocked = false;
		}
		switch (this.state) {
			case 1:
			case 2:
				if (!GameState.inputLocked) {
					this.setState((byte) 0, this.flipped);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Maps comboStep 0, 1 and 2 to attack states 4, 5 and 6 and reports whether one started; any
	 * other step, including the -1 set by resetState, starts nothing.
	 */
	boolean triggerComboAttack() {
		boolean attackStarted = false;
		switch (comboStep) {
			case 0:
				this.setState((byte) 4, this.flipped);

				attackStarted = true;
				break;
			case 1:
				this.setState((byte) 5, this.flipped);

				attackStarted = true;
				break;
			case 2:
				this.setState((byte) 6, this.flipped);

				attackStarted = true;
				break;
			default:
				break;
		}
		return attackStarted;
	}
}
