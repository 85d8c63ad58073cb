/*
 * Drives one fighter's animation and combat numbers on top of inherited fields such as state,
 * mode, frame, position, box and the sprite data in sprites. startAction resets counters and
 * health and places the fighter. step runs one tick through advanceFrame and, for an airborne
 * fighter that is not locked, moves state and mode up by 9 around refreshOffset and updateBox.
 * advanceFrame decides when an animation ends and which state follows. setAttackParams picks
 * jumpHeight and jumpMode from health, distance and stageMode, while takeDamage and applyHit lower
 * health by scaled amounts.
 */
package unnamed;

/** A fighter that carries its own action state alongside its sprite state. */
public class Player2 extends Actor {

	/**
	 * Set by startAction to the maximum for the character type at GameState.step; takeDamage
	 * lowers it with no floor, so it can drop below zero.
	 */
	int health;
	/**
	 * Character type copied by startAction; advanceFrame uses it to choose how states 5 and 6 end.
	 */
	int stance;
	int cooldown;
	int actionTimer;

	/**
	 * The wider of the current state's frame and its ±9 counterpart, used by startAction to place
	 * the fighter.
	 */
	int spriteWidth;
	int spriteHeight;

	/**
	 * Reset to 0 when actions 4 to 6 end, and in state 1 when it has passed cooldown.
	 */
	int frameCounter;

	int jumpMode;
	int jumpHeight;
	/**
	 * When set, step skips the ±9 airborne switch and startAction uses only the current state's
	 * width.
	 */
	boolean locked;
	boolean attackLanded;
	boolean hitFlag;
	boolean pushedBack;
	boolean queued;
	boolean airborne;
	boolean mirrored;
	int combo;

	/**
	 * Only element 0 is read: its active flag keeps a stance 2 fighter on frame 7 in advanceFrame.
	 */
	Actor[] hitTargets;

	/**
	 * Restarts at frame 0 with cleared counters and full health. Animation 0 gives position its
	 * size, while spriteWidth comes from the current state, so state must index a valid animation.
	 * An actionMode other than -1 is used as a tile index, and box becomes the rectangle
	 * sprites.findHitBox returns for the part showing that tile.
	 */
	void startAction(int actionMode) {
		frame = 0;
		frameCounter = 0;
		actionTimer = 0;
		queued = false;
		hitFlag = false;
		health = Balance.OPPONENT_HEALTH[MatchScreen.characterTypes[GameState.step]];
		position.width = sprites.frames[0].cells[frame].width;
		position.height = sprites.frames[0].cells[frame].height;

		if (locked) {
			spriteWidth = sprites.frames[state].cells[frame].width;
		} else  if (state < 9) {
			if (sprites.frames[state].cells[frame].width < sprites.frames[state + 9].cells[frame].width)
				spriteWidth = sprites.frames[state + 9].cells[frame].width;
			else spriteWidth = sprites.frames[state].cells[frame].width;
		} else if (sprites.frames[state].cells[frame].width < sprites.frames[state - 9].cells[frame].width)
			spriteWidth = sprites.frames[state - 9].cells[frame].width;
		else spriteWidth = sprites.frames[state].cells[frame].width;

		spriteHeight = position.height;
		// With screenWidth 240 and spriteWidth 40, a flipped fighter starts at 240 - 40 - 20 =
		// 180, otherwise at x 40.
		if (flipped) {
			position.x = GameState.screenWidth - spriteWidth - (spriteWidth >> 1);
		} else {
			position.x = spriteWidth;
		}

		stance = MatchScreen.characterTypes[GameState.step];
		this.attachIndex = actionMode;
		if (this.attachIndex != -1) {
			box = sprites.findHitBox(flipped, state, frame, this.attachIndex, position.x, position.y);
		}
	}

	void step() {
		advanceFrame();
		// The shift lasts only across refreshOffset and updateBox and is undone right after, so
		// the rest of the code sees the stored state.
		if (!locked && airborne) {
			state += 9;
			mode += 9;
		}
		refreshOffset();
		updateBox();

		if (!locked && airborne) {
			state -= 9;
			mode -= 9;
		}

		// When a state other than 1 is back on frame 0, the box's change is taken off the position
		// and the box restored; box.x 30 against previousBox.x 20 moves position.x back by 10.
		if (state != 1) {
			if (frame == 0) {
				position.x -= box.x - previousBox.x;
				position.y -= box.y - previousBox.y;
				box.set(previousBox.x, previousBox.y, previousBox.width, previousBox.height);
			}
		}
	}

	/**
	 * The four low-health checks run first and force mode 2; health 350 at distance 2 gives height
	 * 50. Otherwise the nested tables apply. A distance outside 0 to 3, a stageMode outside 0 to
	 * 2, or a health outside every band of the chosen case, such as above 1000, leaves both fields
	 * unchanged.
	 */
	void setAttackParams(int distance, int stageMode) {

		if (health < 200 && distance == 0) 	{
			jumpHeight = 110;
			jumpMode = 2;
		} else if (health < 200 && distance == 1) {
			jumpHeight = 85;
			jumpMode = 2;
		} else if (health < 400 && distance == 2) {
			jumpHeight = 50;
			jumpMode = 2;
		} else if (health < 700 && distance == 3) {
			jumpHeight = 2;
			jumpMode = 2;
		} else {
			switch (distance) {
				case 0 :
					switch (stageMode) {
						case 0 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 100;
								jumpMode = 0;
							} else if (health > 0 && health <= 700) {
								jumpHeight = 85;
								jumpMode = GameState.randomInRange(0, 1);
							}

							break;

						case 1 :

							if (health > 700 && health <= 1000) {
								jumpHeight = 100;
								jumpMode = 0;
							} else if (health > 300 && health <= 700) {
								jumpHeight = 85;
								jumpMode = GameState.randomInRange(0, 1);
							} else if (health > 0 && health <= 300) {
								jumpHeight = 75;
								jumpMode = 1;
							}

							break;

						case 2 :

							if (health > 700 && health <= 1000) {
								jumpHeight = 85;
								jumpMode = 0;
							} else if (health > 300 && health <= 700) {
								jumpHeight = 85;
								jumpMode = GameState.randomInRange(0, 2);
							} else if (health > 0 && health <= 300) {
								jumpHeight = 75;
								jumpMode = GameState.randomInRange(1, 2);
							}

							break;
					}

				break;

				case 1 :

					switch (stageMode) {
						case 0 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 85;
								jumpMode = 0;
							} else if (health > 300 && health <= 700) {
								jumpHeight = 75;
								jumpMode = GameState.randomInRange(0, 1);
							} else if (health > 0 && health <= 300) {
								jumpHeight = 60;
								jumpMode = GameState.randomInRange(0, 2);
							}

							break;

						case 1 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 75;
								jumpMode = 0;
							} else if (health > 300 && health <= 700) {
								jumpHeight = 75;
								jumpMode = GameState.randomInRange(0, 2);
							} else if (health > 0 && health <= 300) {
								jumpHeight = 60;
								jumpMode = GameState.randomInRange(1, 2);
							}

							break;


						case 2 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 75;
								jumpMode = 0;
							} else if (health > 300 && health <= 700) {
								jumpHeight = 60;
								jumpMode = 1;
							} else if (health > 0 && health <= 300) {
								jumpHeight = 60;
								jumpMode = GameState.randomInRange(1, 2);
							}

							break;
					}

				break;

				case 2 :

					switch (stageMode) {
						case 0 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 75;
								jumpMode = 0;
							} else if (health > 300 && health <= 700) {
								jumpHeight = 50;
								jumpMode = GameState.randomInRange(0, 1);
							} else if (health > 0 && health <= 300) {
								jumpHeight = 35;
								jumpMode = GameState.randomInRange(1, 2);
							}

							break;

						case 1 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 60;
								jumpMode = 0;
							} else if (health > 500 && health <= 700) {
								jumpHeight = 50;
								jumpMode = GameState.randomInRange(0, 1);
							} else if (health > 0 && health <= 500) {
								jumpHeight = 35;
								jumpMode = GameState.randomInRange(1, 2);
							}

							break;

						case 2 :

							if (health > 700 && health <= 1000) {
								jumpHeight = 60;
								jumpMode = GameState.randomInRange(0, 1);
							} else if (health > 300 && health <= 700) {
								jumpHeight = 35;
								jumpMode = GameState.randomInRange(1, 2);
							} else if (health > 0 && health <= 300) {
								jumpHeight = 10;
								jumpMode = 2;
							}

							break;
						}

					break;

				// The checks above already take distance 3 below 700, so health here is 700 or
				// more; exactly 700 with stageMode 0 falls into the second band and gives height
				// 25.
				case 3 :

					switch (stageMode) {
						case 0 :
							// These two checks are separate ifs, but their health ranges do not
							// overlap, so at most one assigns.
							if (health > 700 && health <= 1000) {
								jumpHeight = 35;
								jumpMode = GameState.randomInRange(0, 2);
							}
							if (health > 300 && health <= 700) {
								jumpHeight = 25;
								jumpMode = GameState.randomInRange(1, 2);
							} else if (health <= 300) {
								jumpHeight = 10;
								jumpMode = 2;
							}

							break;

						case 1 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 25;
								jumpMode = GameState.randomInRange(0, 2);
							} else if (health > 300 && health <= 700) {
								jumpHeight = 25;
								jumpMode = GameState.randomInRange(1, 2);
							} else if (health <= 300) {
								jumpHeight = 10;
								jumpMode = 2;
							}

							break;

						case 2 :
							if (health > 700 && health <= 1000) {
								jumpHeight = 10;
								jumpMode = GameState.randomInRange(1, 2);
							} else if (health <= 700) {
								jumpHeight = 10;
								jumpMode = 2;
							}

							break;
					}

					break;
			}
		}
	}

	/**
	 * Advances one tick. When state 0 has reached its last cell while mode holds another state,
	 * that state starts at frame 0 and mode is cleared; otherwise the frame steps forward, except
	 * state 7, which stops on its last cell.
	 */
	void advanceFrame() {
		frameCounter++;
		actionTimer++;
		boolean playerHit = state == 0 && frame >= (sprites.frames[state].cellCount - 1) && state != mode;

		if (playerHit) {
			state = mode;
			mode = 0;
			frame = 0;
		} else if (state != 7 || (state == 7 && frame < sprites.frames[state].cellCount - 1)) {
			frame++;
		}

		// The end branch runs once the frame passes the last cell, or already on the last cell for
		// state 5 and for state 6 with stance 2.
		if (frame >= sprites.frames[state].cellCount || (((state == 5) || (state == 6) && stance == 2) &&
				frame >= sprites.frames[state].cellCount - 1)) {
			switch (state) {
			case 0 :
			case 3 :
				state = 0;
				break;
			case 1 :
				// State 1 returns to idle only when queued or jumpMode is 1; otherwise it stays,
				// and its frame restarts at 0 below.
				if (queued || jumpMode == 1) {
					state = 0;
					jumpMode = -1;
					if (frameCounter > cooldown) {
						frameCounter = 0;
					}
				}
				break;
			case 7 :
			case 8 :
				break;
			default :
				if (state == 4 || state == 5 || state == 6) {
					actionTimer = 0;
					frameCounter = 0;
				}
				// Every state reaching default except state 5 and stance-2 state 6 returns to idle
				// with jumpMode -1.
				if (state != 5 && !(state == 6 && stance == 2)) {
					state = 0;
					mode = 0;
					jumpMode = -1;
				}
			}

			// Outside the looping cases, states 7 and 8 hold their last cell and the rest restart
			// at 0.
			if (state != 5 && !(state == 6 && stance == 2)) {
				if (state == 8 || state == 7) {
					frame = sprites.frames[state].cellCount - 1;
				} else {
					frame = 0;
				}
			} else {
				// Stances 0 and 1 go back to frame 5 while stepY is below stepX and end the action
				// otherwise; stance 3 stays on the second-to-last cell.
				switch (stance) {
				case 0 :
				case 1 :
					if (frame >= sprites.frames[state].cellCount || !(stepY < stepX)) {
						state = 0;
						mode = 0;
						jumpMode = -1;
						frame = 0;
					} else {
						frame = 5;
					}
					break;
				case 2 :
					if (hitTargets[0].active) {
						frame = 7;
					} else {
						state = 0;
						mode = 0;
						jumpMode = -1;
						frame = 0;
					}
					break;
				case 3 :
					frame = sprites.frames[state].cellCount - 2;
					break;
				}
			}

			if (state == 0) {
				attackLanded = false;
			}
		}

		// Position and box move by the same step so the box stays aligned with the sprite.
		if (dirX != 0 || dirY != 0) {
			position.x += dirX;
			position.y += dirY;
			box.x += dirX;
			box.y += dirY;
		}

		stepY++;

		// Outside state 5 movement and step counters last a single tick; in state 5 they persist,
		// so stepY counts ticks against stepX.
		if (state != 5) {
			dirX = 0;
			dirY = 0;
			stepY = 0;
			stepX = 0;
		}
	}

	/**
	 * Scales the hit by the first band in DAMAGE_THRESHOLDS that health is below: with a maximum
	 * of 1000 and a threshold of 50 the band is below 500, and at health 400 an amount of 30 with
	 * scale 50 becomes 15. In state 2 the scaled amount is scaled again by EXTRA_SCALES[combo].
	 * Above every band the amount is applied unscaled, and each integer division truncates.
	 */
	public void takeDamage(int amount, int combo) {
		for (short scaleIndex = 0; scaleIndex < Balance.DAMAGE_THRESHOLDS.length; scaleIndex++) {
			if (health < (Balance.OPPONENT_HEALTH[MatchScreen.characterTypes[GameState.step]] * Balance.DAMAGE_THRESHOLDS[scaleIndex]) / 100) {
				amount = (amount * Balance.DAMAGE_SCALES[scaleIndex]) / 100;
				if (state == 2) {
					amount = (amount * Balance.EXTRA_SCALES[combo]) / 100;
				}
				break;
			}
		}
		health -= amount;
	}

	/**
	 * Combo numbers map in reverse: combo 0 uses index 2 of COMBO_SCALES and EXTRA_SCALES, combo 2
	 * uses index 0, and any other value applies no damage.
	 */
	void applyHit(int combo) {
		switch (combo) {
			case 0 :
				takeDamage(Balance.COMBO_SCALES[2], 2);
				break;
			case 1 :
				takeDamage(Balance.COMBO_SCALES[1], 1);
				break;
			case 2 :
				takeDamage(Balance.COMBO_SCALES[0], 0);
				break;
		}
	}
}
