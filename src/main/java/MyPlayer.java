import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Frame numbers in every sequence below index the image passed to the constructor, which Sprite
 * slices into w-by-h frames; a number repeated in a sequence keeps that image on screen for one
 * more tick, since each tick calls nextFrame at most once.
 */
class MyPlayer extends Sprite
{
    /**
     * Static and shared by all instances. getDirection reads only the sign of cv_isTakingDamage,
     * and only for the player; cv_moveType holds the player's current attack code (0 when none)
     * and decides damage and score in hit(int, boolean).
     */
    static int cv_isTakingDamage, cv_moveType;
    /**
     * Set when a player blow lands on an enemy in hit(int, boolean) and cleared when the player's
     * action animation ends; while it is set, aiReddy advances a frame instead of starting a
     * counterattack, and input lets the player chain a directional attack only while it is clear.
     */
    static boolean cv_isDamaging;
    /**
     * Per-instance flag cleared when an enemy's attack animation returns to frame 0 and when the
     * player dies.
     */
    boolean isAiDamaging;

    /**
     * Attack codes stored in cv_moveType; 0 is not among them and stands for no attack in
     * progress.
     */
    static final int BACK_KICK = -1, PUNCH = 1, FRONT_KICK = 2, ACTION_KICK = 3,
            KNIFE_ACTION = 4, BOMB_ACTION = 5;
    /**
     * Starts at 50 and is restored by reset; every hit path clamps it at 0 and then calls
     * setDeadState, and aiReddy switches behaviour at the thresholds 35, 25 and 15.
     */
    int health = 50;
    /**
     * Holds one of the *_STATE constants; input, ai and aiReddy branch on it every tick.
     */
    int playerState;
    /**
     * True means facing right with TRANS_NONE and moving in +x; false means TRANS_MIRROR and
     * moving in -x.
     */
    boolean iv_forward;
    /**
     * iv_flyingKick marks an attack started in mid-fall, which keeps falling under gravity until
     * it lands. jumping is true only during the rising part of a jump, while walk steps through
     * jumpingArray.
     */
    private boolean iv_flyingKick, jumping;
    /**
     * isVisible is only a flag set by the constructor (false for enemies); the Sprite's own
     * visibility is changed separately through setVisible.
     */
    public boolean ducking, exploded, isVisible;
    /**
     * jumpingArray gives the upward pixels per rising tick, and walk stops rising once
     * jumpingIndex reaches 5, so a full rise is 12+12+12+10+7 = 53 pixels. walkingArray gives
     * horizontal pixels per tick for each speed step, indexed by speedIndex. fallingSpeed grows by
     * 2 each falling tick, so a fall covers 2, 4, 6, 8 pixels on successive ticks. These arrays
     * are created per instance, so applyAIFrames may write into them in place.
     */
    private int jumpingIndex = 0,
            jumpingArray[] =
            {	12, 12, 12, 10,
                7, 5, 3, 1
            },
            speedIndex = 0,
            walkingArray[] =
            {	0, 1, 3, 6
            },
            fallingSpeed = 0,
            idleFrameSequence[] =
            {	0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1
            },
            dyingFrameSequence[] =
            {	29, 30, 31, 32,
            },
            walkingFrameSequence[] =
            {	3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9
            },
            duckingFrameSequence[] =
            {	2
            },
            fallingDown[] =
            {	20
            },
            jumpingFrameSequence[] =
            {	19
            };
    /**
     * Frame size from the constructor; the collision boxes, the landing snap (rect top minus
     * frameHeight) and the turn shift in setDirection are all measured from these.
     */
    int frameWidth, frameHeight;

    /**
     * The direction codes are ordered so that every movement code and NONE is below FIRE and every
     * directional attack (FIREUP to FIRERIGHT) is above it; input and hurtHim tell the two kinds
     * apart by comparing with FIRE.
     */
    static final int IDLE_STATE = 0, WALKING_STATE = 1, DUCKING_STATE = 2, FALLING_STATE = 4,
            DYING_STATE = 5, ACTION_STATE = 6, LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3, LEFTUP = 4,
            RIGHTUP = 5, FIRE = 6, FIREUP = 7, FIREDOWN = 8, FIRELEFT = 9, FIRERIGHT = 10, NONE = -1;

    /**
     * 0 is the player, the AI_* values are enemy kinds, and a negative value only selects
     * alternative frame sequences in applyAIFrames (-10 gets its own idle loop).
     */
    int iv_aiType;
    static final int AI_ARCHER = 1, AI_SPEAR = 2, AI_SWORD = 3, AI_REDDY = 4;

    int iv_weaponType;
    static final int WT_KNIFE = 1, WT_BOMB = 2;

    /**
     * On level 3, when true, an idle player is not made to fall and a falling player stops
     * falling, even with no walking rect beneath it.
     */
    boolean playerOnRect;

    /*
     * Rects the characters can't pass through: left wall, right wall and ground.
     */
    private static int walkingX[], walkingY[], walkingWidth[], walkingHeight[];
    /**
     * Counts blink ticks after the dying animation: even values hide the sprite, odd values show
     * it.
     */
    private int iv_flashingIndex;

    MyPlayer(Image image, int w, int h, int aiType)
    {
        super(image, w, h);

        iv_aiType = aiType;

        frameWidth = w;
        frameHeight = h;

        iv_forward = true;
        ducking = false;

        // Must run before setFrameSequence(idleFrameSequence) so the sequence installed is the one
        // for this aiType and not the default player one.
        applyAIFrames();

        playerState = IDLE_STATE;
        setFrameSequence(idleFrameSequence);

        // Enemies start with the flag false and the player with it true.
        if (aiType > 0)
        {
            isVisible = false;
        }
        else
        {
            isVisible = true;
        }
        playerOnRect = false;
        exploded = false;
    }

    /**
     * Replaces the default player sequences with ones laid out for each enemy or negative type;
     * most frames are written twice so each image lasts two ticks. A positive aiType outside the
     * four AI_* codes matches no case and keeps every default sequence.
     */
    private void applyAIFrames()
    {
        int[] tmp;
        if (iv_aiType > 0)
        {
            switch (iv_aiType)
            {
            case AI_ARCHER:
                tmp = new int[9];
                for (int i = 0; i < tmp.length; ++i)
                {
                    tmp[i] = 0;
                }
                idleFrameSequence = tmp;
                // Written into the existing single-entry array rather than replaced; the array
                // belongs to this instance, so other instances keep their own falling frame.
                fallingDown[0] = 0;

                // Sixteen entries showing frames 2 to 9 for two ticks each, one full stride per 16
                // ticks.
                tmp = new int[16]; // walker
                tmp[0] = tmp[1] = 2;
                tmp[2] = tmp[3] = 3;
                tmp[4] = tmp[5] = 4;
                tmp[6] = tmp[7] = 5;
                tmp[8] = tmp[9] = 6;
                tmp[10] = tmp[11] = 7;
                tmp[12] = tmp[13] = 8;
                tmp[14] = tmp[15] = 9;
                walkingFrameSequence = tmp;

                tmp = new int[1]; // duck
                tmp[0] = 1;
                duckingFrameSequence = tmp;
                ducking = false;

                // A fifth speed step lets the archer's walk ramp reach 8 pixels per tick, because
                // input clamps speedIndex at walkingArray.length - 1.
                walkingArray = new int[]
                            {
                                0, 1, 3, 6, 8
                            };
                break;

            case AI_SPEAR:
                tmp = new int[8]; // idle
                tmp[0] = tmp[1] = tmp[4] = tmp[5] = 0;
                tmp[2] = tmp[3] = tmp[6] = tmp[7] = 1;
                idleFrameSequence = tmp;
                fallingDown[0] = 0;

                tmp = new int[16]; // walker
                tmp[0] = tmp[1] = 4;
                tmp[2] = tmp[3] = 5;
                tmp[4] = tmp[5] = 6;
                tmp[6] = tmp[7] = 7;
                tmp[8] = tmp[9] = 8;
                tmp[10] = tmp[11] = 9;
                tmp[12] = tmp[13] = 10;
                tmp[14] = tmp[15] = 11;
                walkingFrameSequence = tmp;

                // Only the ducking frame changes; the one-entry array is kept.
                duckingFrameSequence[0] = 2; // duck
                break;

            case AI_SWORD:
                tmp = new int[3]; // idle
                tmp[0] = tmp[1] = tmp[2] = 0;
                idleFrameSequence = tmp;
                fallingDown[0] = 0;

                tmp = new int[18]; // walker
                tmp[0] = tmp[1] = 0;
                tmp[2] = tmp[3] = 1;
                tmp[4] = tmp[5] = 2;
                tmp[6] = tmp[7] = 3;
                tmp[8] = tmp[9] = 4;
                tmp[10] = tmp[11] = 5;
                tmp[12] = tmp[13] = 6;
                tmp[14] = tmp[15] = 7;
                tmp[16] = tmp[17] = 8;
                walkingFrameSequence = tmp;

                duckingFrameSequence[0] = 1; // duck
                break;

            case AI_REDDY:
                tmp = new int[6]; // idle
                tmp[0] = tmp[1] = tmp[2] = 0;
                tmp[3] = tmp[4] = tmp[5] = 1;
                idleFrameSequence = tmp;
                fallingDown[0] = 17;

                tmp = new int[18];
                tmp[0] = tmp[1] = 0;
                tmp[2] = tmp[3] = 1;
                tmp[4] = tmp[5] = 2;
                tmp[6] = tmp[7] = 3;
                tmp[8] = tmp[9] = 4;
                tmp[10] = tmp[11] = 5;
                tmp[12] = tmp[13] = 6;
                tmp[14] = tmp[15] = 7;
                tmp[16] = tmp[17] = 8;
                walkingFrameSequence = tmp;

                duckingFrameSequence[0] = 2; // duck
                break;
            }
        }
        else if (iv_aiType < 0)
        {
            // Type -10 replaces only the idle loop (frames 0 to 3 in order); every other negative
            // type also gets new falling, idle and walking sequences.
            if (iv_aiType == -10)
            {
                tmp = new int[4];
                tmp[0] = 0;
                tmp[1] = 1;
                tmp[2] = 2;
                tmp[3] = 3;
                idleFrameSequence = tmp;
            }
            else
            {
                fallingDown[0] = 0;

                tmp = new int[5];
                tmp[0] = tmp[1] = tmp[2] = 3;
                tmp[3] = tmp[4] = 4;
                idleFrameSequence = tmp;

                tmp = new int[5];
                tmp[0] = 5;
                tmp[1] = 6;
                tmp[2] = 7;
                tmp[3] = 8;
                tmp[4] = 9;
                walkingFrameSequence = tmp;
            }
        }
    }

    /**
     * Builds three static rects shared by all instances: index 0 is the left wall (x 0 to 12, 900
     * tall), index 1 the right wall (12 wide, starting at MAP_WIDTH) and index 2 the floor (12
     * tall, from x 12 across MAP_WIDTH), whose top is the ground line. Levels 1 and 3 put that top
     * 20 pixels above the screen bottom, level 4 puts it 6 above, and any other level 24 above.
     */
    void recreateWalkingLayer(int level)
    {
        switch (level)
        {
        case 1:
        case 3:
            walkingX = new int[]
                    {	0,
                            RajuFightClub_SmallCanvas.MAP_WIDTH,
                            12
                    };
            // SCREEN_HEIGHT - 24 + 4 puts the floor top 20 pixels above the bottom, 4 pixels lower
            // than the default case.
            walkingY = new int[]
                    {	0,
                            0,
                            RajuFightClub_SmallCanvas.SCREEN_HEIGHT - 24 + 4
                    };
            walkingWidth = new int[]
                    {	12,
                            12,
                            RajuFightClub_SmallCanvas.MAP_WIDTH
                    };
            walkingHeight = new int[]
                    {	900,
                            RajuFightClub_SmallCanvas.SCREEN_HEIGHT,
                            12
                    };
            break;

        case 4:
            walkingX = new int[]
                    {	0,
                            RajuFightClub_SmallCanvas.MAP_WIDTH,
                            12
                    };
            walkingY = new int[]
                    {	0,
                            0,
                            RajuFightClub_SmallCanvas.SCREEN_HEIGHT - 6
                    };
            walkingWidth = new int[]
                    {	12,
                            12,
                            RajuFightClub_SmallCanvas.MAP_WIDTH
                    };
            walkingHeight = new int[]
                    {	900,
                            RajuFightClub_SmallCanvas.SCREEN_HEIGHT,
                            12
                    };
            break;

        default:
            walkingX = new int[]
                    {	0,
                            RajuFightClub_SmallCanvas.MAP_WIDTH,
                            12
                    };
            walkingY = new int[]
                    {	0,
                            0,
                            RajuFightClub_SmallCanvas.SCREEN_HEIGHT - 24
                    };
            walkingWidth = new int[]
                    {	12,
                            12,
                            RajuFightClub_SmallCanvas.MAP_WIDTH
                    };
            walkingHeight = new int[]
                    {	900,
                            RajuFightClub_SmallCanvas.SCREEN_HEIGHT,
                            12
                    };
            break;
        }

        // Also makes this sprite visible, whatever its aiType.
        setVisible(true);
    }

    /**
     * Draws every blocking rect, last to first, filled and then outlined in white, using the same
     * coordinates as the collision test.
     */
    void paintWalkingLayer(Graphics g)
    {
        g.setColor(0xffffff);

        for (int i = walkingX.length - 1; i >= 0; --i)
        {
            g.fillRect(walkingX[i], walkingY[i], walkingWidth[i], walkingHeight[i]);
            g.drawRect(walkingX[i], walkingY[i], walkingWidth[i], walkingHeight[i]);
        }
    }

    // collision detection with walking layer
    int collidesWithWalkingLayer()
    {
        // The box tested against the rects is only the middle half of the frame horizontally and
        // the full frame height; with frameWidth 60 and x 100 it spans x 115 to 145.
        int quaterFrameWidth = frameWidth / 4;

        int r1x1 = getX() + quaterFrameWidth;
        int r1x2 = r1x1 + frameWidth / 2;
        int r1y1 = getY();
        int r1y2 = r1y1 + frameHeight;

        // Scanning from the last index down means the floor (index 2) is reported before either
        // wall when the box overlaps several; -1 means no overlap.
        for (int i = walkingX.length - 1; i >= 0; --i)
        {
            // retrieve the position of and the dimensions of an item
            int r2x1 = walkingX[i];
            int r2y1 = walkingY[i];
            int r2x2 = r2x1 + walkingWidth[i];
            int r2y2 = r2y1 + walkingHeight[i];

            // Strict comparisons mean boxes that only share an edge do not collide, so a sprite
            // whose bottom equals a rect's top counts as standing on it, not inside it.
            if (!(r2x1 < r1x2 && r2y1 < r1y2 && r2x2 > r1x1 && r2y2 > r1y1))
            {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Restores full health, faces right and goes idle. Enemies are also made visible and pushed
     * right from where they are by a per-type distance (320, 250 or 200 pixels; AI_REDDY is not
     * moved), then lifted onto any rect they now overlap.
     */
    void reset(int px1)
    {
        health = 50;

        if (!iv_forward)
        {
            setTransform(TRANS_NONE);
            iv_forward = true;
        }
        playerState = IDLE_STATE;
        setFrameSequence(idleFrameSequence);

        if (iv_aiType > 0)
        {
            setVisible(true);
            switch (iv_aiType)
            {
            case AI_ARCHER:
                setPosition(getX() + 320, getY());
                break;
            case AI_SPEAR:
                setPosition(getX() + 250, getY());
                break;
            case AI_SWORD:
                setPosition(getX() + 200, getY());
                break;
            }

            // ai is inside a walking rect, adjust y position, to be over it
            int currentWalkingRect = collidesWithWalkingLayer();
            // Setting y to the rect's top minus frameHeight leaves the sprite touching the rect
            // without overlapping it under the strict test.
            if (currentWalkingRect >= 0)
            {
                setPosition(getX(), walkingY[currentWalkingRect] - frameHeight);
            }
        }
    }

    /**
     * Enemies enter DYING_STATE, play the attack sound and switch to their own dying frames. The
     * player is first moved to a fixed height (SCREEN_HEIGHT - 130) if it was airborne, then plays
     * the default dying frames, gets zero health and clears the shared combat flags.
     */
    void setDeadState(boolean isDucking)
    {
        if (iv_aiType > 0)
        {
            playerState = DYING_STATE;
            try
            {
                // The sound starts only when volume is above zero and that player is not already
                // in the STARTED state, so a sound still playing is not restarted; a
                // MediaException is printed and the death goes on.
                if (RajuFightClub_SmallCanvas.soundVolume > 0)
                {
                    if (RajuFightClub_SmallCanvas.musicPlayer[RajuFightClub_SmallCanvas.ATTACKSOUND]
                            .getState() != Player.STARTED)
                    {
                        RajuFightClub_SmallCanvas.musicPlayer[RajuFightClub_SmallCanvas.ATTACKSOUND]
                                .start();
                    }
                }
            }
            catch (MediaException ex)
            {
                ex.printStackTrace();
            }
            switch (iv_aiType)
            {
            case AI_ARCHER:
                if (ducking)
                {
                    dyingFrameSequence = new int[]
                                {	19, 19, 20, 20, 21, 21
                                };
                }
                else // if(!ducking)
                {
                    dyingFrameSequence = new int[]
                                {	19, 19, 20, 20, 21, 21
                                };
                }
                setFrameSequence(dyingFrameSequence);
                break;

            case AI_SPEAR:
                if (playerState == DUCKING_STATE && !isDucking)
                {
                    dyingFrameSequence = new int[]
                                {	16, 16, 17, 17, 17
                                };
                }
                else if (playerState != DUCKING_STATE && isDucking)
                {
                    dyingFrameSequence = new int[]
                                {	16, 16, 17, 17, 17
                                };
                }
                else // if(playerState == DUCKING_STATE && isDucking) or
                     // (playerState != DUCKING_STATE && !isDucking)
                {
                    dyingFrameSequence = new int[]
                                {	16, 16, 17, 17, 17
                                };
                }
                setFrameSequence(dyingFrameSequence);
                break;

            case AI_SWORD:
                if (playerState == DUCKING_STATE && !isDucking)
                {
                    dyingFrameSequence = new int[]
                                {	10, 10, 11, 11, 12, 12, 12
                                };
                }
                else if (playerState != DUCKING_STATE && isDucking)
                {
                    dyingFrameSequence = new int[]
                                {	10, 10, 11, 11, 12, 12, 12
                                };
                }
                else // if(playerState == DUCKING_STATE && isDucking) or
                     // (playerState != DUCKING_STATE && !isDucking)
                {
                    dyingFrameSequence = new int[]
                                {	10, 10, 11, 11, 12, 12, 12
                                };
                }
                setFrameSequence(dyingFrameSequence);
                break;

            // Reddy's dying sequence does not depend on ducking; once it ends aiReddy keeps the
            // sprite on its last frame instead of calling reset.
            case AI_REDDY:
                dyingFrameSequence = new int[]
                            {	22, 22, 23, 23, 23, 24, 24, 24
                            };
                setFrameSequence(dyingFrameSequence);
                break;
            }
        }
        else // if(iv_aiType <= 0)
        {
            if (jumping || (playerState == FALLING_STATE))
            {
                setPosition(getX(), RajuFightClub_SmallCanvas.SCREEN_HEIGHT - 130);
            }
            playerState = DYING_STATE;
            setFrameSequence(dyingFrameSequence);
            health = 0;
            // Clearing the static fields stops other instances from seeing a player attack or
            // damage still in progress after the player dies.
            cv_isTakingDamage = cv_moveType = 0;
            cv_isDamaging = isAiDamaging = false;
        }
    }

    /**
     * FIRE takes priority: with it held, the first of UP, LEFT, RIGHT and DOWN found (in that
     * order) gives FIREUP, FIRELEFT, FIRERIGHT or FIREDOWN, otherwise FIRE. Without FIRE, UP
     * combines with LEFT or RIGHT, and LEFT wins over RIGHT when both are held. For the player
     * only, the sign of cv_isTakingDamage turns a left or right press into an attack or into NONE,
     * depending on facing.
     */
    private int getDirection(int key)
    {
        if ((key & GameCanvas.FIRE_PRESSED) != 0)
        {
            if ((key & GameCanvas.UP_PRESSED) != 0)
            {
                return FIREUP;
            }
            else if ((key & GameCanvas.LEFT_PRESSED) != 0)
            {
                return FIRELEFT;
            }
            else if ((key & GameCanvas.RIGHT_PRESSED) != 0)
            {
                return FIRERIGHT;
            }
            else if ((key & GameCanvas.DOWN_PRESSED) != 0)
            {
                return FIREDOWN;
            }
            return FIRE;
        }

        if ((key & GameCanvas.UP_PRESSED) != 0)
        {
            if ((key & GameCanvas.LEFT_PRESSED) != 0)
            {
                if (iv_aiType == 0)
                {
                    // Example: cv_isTakingDamage is -1 and the player faces right; a LEFT press
                    // then yields FIRELEFT, while facing left it yields NONE and the player does
                    // not move.
                    if (cv_isTakingDamage < 0)
                    {
                        if (iv_forward)
                        {
                            return FIRELEFT;
                        }
                        else
                        {
                            return NONE;
                        }
                    }
                }
                return LEFTUP;
            }
            if ((key & GameCanvas.RIGHT_PRESSED) != 0)
            {
                if (iv_aiType == 0) // if player
                {
                    // The mirror case: a positive value turns RIGHT into NONE when facing right
                    // and into FIRERIGHT when facing left.
                    if (cv_isTakingDamage > 0)
                    {
                        if (iv_forward)
                        {
                            return NONE;
                        }
                        else
                        {
                            return FIRERIGHT;
                        }
                    }
                }
                return RIGHTUP;
            }
            return UP;
        }
        else if ((key & GameCanvas.LEFT_PRESSED) != 0)
        {
            if (iv_aiType == 0)
            {
                if (cv_isTakingDamage < 0)
                {
                    if (iv_forward)
                    {
                        return FIRELEFT;
                    }
                    else
                    {
                        return NONE;
                    }
                }
            }
            return LEFT;
        }
        else if ((key & GameCanvas.RIGHT_PRESSED) != 0)
        {
            if (iv_aiType == 0)
            {
                if (cv_isTakingDamage > 0)
                {
                    if (iv_forward)
                    {
                        return NONE;
                    }
                    else
                    {
                        return FIRERIGHT;
                    }
                }
            }
            return RIGHT;
        }
        else if ((key & GameCanvas.DOWN_PRESSED) != 0)
        {
            return DOWN;
        }
        return NONE;
    }

    /**
     * Turns the sprite to match iv_forward and shifts it a full frame width, left when turning
     * right and right when turning left, then steps back one pixel at a time until its box
     * overlaps no rect. Because the floor spans the map, the sprite's box must not reach into the
     * floor when this runs; the landing code leaves its bottom exactly on the floor's top, which
     * does not count as overlap.
     */
    void setDirection()
    {
        if (iv_forward)
        {
            setTransform(TRANS_NONE);
            move(-frameWidth, 0);

            while (collidesWithWalkingLayer() >= 0)
            {
                move(1, 0);
            }
        }
        else
        {
            setTransform(TRANS_MIRROR);
            move(frameWidth, 0);

            while (collidesWithWalkingLayer() >= 0)
            {
                move(-1, 0);
            }
        }
    }

    /**
     * Moves one tick: turns first if the direction changed, then moves horizontally by
     * walkingArray[speedIndex] and undoes the whole move if it ran into a rect, with no partial
     * slide. Vertically, a jump rises by the next jumpingArray step; without a jump the sprite is
     * snapped onto any rect it overlaps, or a 1-pixel drop test decides between standing and
     * falling.
     */
    private void walk(boolean forward)
    {
        if (forward != iv_forward)
        {
            iv_forward = forward;
            // A turn restarts the speed ramp, so reversing always begins at walkingArray[0].
            speedIndex = 0;
            setDirection();
        }

        if (forward)
        {
            move(walkingArray[speedIndex], 0);

            if (collidesWithWalkingLayer() >= 0)
            {
                move(-walkingArray[speedIndex], 0);
            }
        }
        else
        {

            move(-walkingArray[speedIndex], 0);

            if (collidesWithWalkingLayer() >= 0)
            {
                move(walkingArray[speedIndex], 0);
            }
        }
        if (jumping)
        {
            // Only the first five jumpingArray entries are used; on the sixth rising tick the jump
            // ends and FALLING_STATE takes over from fallingSpeed 0.
            if (jumpingIndex < 5)
            {
                move(0, -jumpingArray[jumpingIndex]);
                int currentWalkingRect = collidesWithWalkingLayer();
                if (currentWalkingRect >= 0)
                {
                    // A rise that hits a rect puts the sprite just below that rect's bottom edge
                    // and starts the fall at once.
                    setPosition(getX(), walkingY[currentWalkingRect]
                            + walkingHeight[currentWalkingRect]);
                    jumping = false;
                    jumpingIndex = 0;
                    fallingSpeed = 0;

                    playerState = FALLING_STATE;
                    setFrameSequence(fallingDown);
                }
                else
                {
                    ++jumpingIndex;
                }
            }
            else
            {
                jumping = false;
                jumpingIndex = 0;
                fallingSpeed = 0;

                playerState = FALLING_STATE;
                setFrameSequence(fallingDown);
            }
        }
        else
        {
            int currentWalkingRect = collidesWithWalkingLayer();

            if (currentWalkingRect >= 0)
            {
                setPosition(getX(), walkingY[currentWalkingRect] - frameHeight);
            }
            else
            {
                // Drop test: if moving 1 pixel down hits a rect the sprite is standing and is
                // moved back; if not, it begins falling from where it is, 1 pixel lower.
                move(0, 1);

                if (collidesWithWalkingLayer() >= 0)
                {
                    move(0, -1);
                }
                else
                {
                    fallingSpeed = 0;

                    playerState = FALLING_STATE;
                    setFrameSequence(fallingDown);
                }
            }
        }
    }

    // Return type of true if player state is DYING_STATE and dying animation is done.
    boolean input(int key)
    {
        // Advances this sprite by one tick. While dying it only plays the dying frames and then
        // blinks; otherwise the key mask is reduced to a direction code and drives the state
        // machine. The result is true only on the tick after the blinking ends, and false on every
        // other path.
        if (playerState == DYING_STATE)
        {
            // Example with the 4-frame default dying sequence: 3 ticks reach the last frame, then
            // 15 blink ticks (indices 0 to 14, the last one hiding the sprite), and the 16th tick
            // after that returns true.
            if (getFrame() < dyingFrameSequence.length - 1)
            {
                nextFrame();
                iv_flashingIndex = 0;
            }
            else
            {
                if (iv_flashingIndex < 15)
                {
                    if ((iv_flashingIndex % 2) == 0)
                    {
                        setVisible(false);
                    }
                    else
                    {
                        setVisible(true);
                    }
                    ++iv_flashingIndex;
                }
                else
                {
                    return true;
                }
            }
            return false;
        }

        // On level 3 an idle player is probed 5 pixels lower; if that probe touches no rect and
        // playerOnRect is false, the player starts falling from the probed position, otherwise it
        // is moved back up.
        if (RajuFightClub_SmallCanvas.currentLevel == 3)
        {
            if (iv_aiType == 0)
            {
                if (playerState == IDLE_STATE)
                {
                    move(0, 5);
                    if ((collidesWithWalkingLayer() < 0) && !playerOnRect)
                    {
                        fallingSpeed = 0;

                        playerState = FALLING_STATE;
                        setFrameSequence(fallingDown);
                        return false;
                    }
                    move(0, -5);
                }
            }
        }
        int currentKeys = getDirection(key);

        // ACTION_STATE ends in one of three ways. A flying kick keeps falling until it lands. The
        // player may start a new directional attack while cv_isDamaging is false. Otherwise the
        // animation advances, and getFrame() returning to 0 after nextFrame means the sequence has
        // wrapped, which ends the action.
        if (playerState == ACTION_STATE)
        {
            if (iv_flyingKick)
            {
                // Gravity for the flying kick matches FALLING_STATE: +2 per tick, so 2, 4, 6
                // pixels on the first three ticks.
                fallingSpeed += 2;
                move(0, fallingSpeed);
                int currentWalkingRect = collidesWithWalkingLayer();
                if (currentWalkingRect >= 0)
                {
                    setPosition(getX(), walkingY[currentWalkingRect] - frameHeight);
                    fallingSpeed = 0;
                    speedIndex = 0;

                    playerState = IDLE_STATE;
                    setFrameSequence(idleFrameSequence);
                    iv_flyingKick = false;
                    cv_isDamaging = false;
                    cv_moveType = 0;
                }
            }
            else if (iv_aiType == 0 && currentKeys > FIRE && !cv_isDamaging)
            {
                setActionState(currentKeys);
            }
            else
            {
                // setFrameSequence resets the frame to 0, so the first nextFrame after an attack
                // starts moves to frame 1 and frame 0 is seen again only after a full loop.
                nextFrame();
                if (getFrame() == 0)
                {
                    playerState = IDLE_STATE;
                    setFrameSequence(idleFrameSequence);
                    if (iv_aiType == 0)
                    {
                        cv_isDamaging = false;
                        cv_moveType = 0;
                    }
                }
            }
            return false;
        }
        // Movement codes and NONE, or any code at all while rising, go through the per-state
        // switch; attack codes on the ground or in a fall take the else branch below.
        if (jumping || (currentKeys < FIRE))
        {
            switch (playerState)
            {
            case IDLE_STATE: // idle state
                switch (currentKeys)
                {
                default:
                    nextFrame();
                    break;
                case UP:
                case LEFTUP:
                case RIGHTUP:
                    if (!jumping)
                    {
                        if (key == 5)
                        {
                            if (iv_forward)
                            {
                                iv_forward = false;
                                speedIndex = 4;
                                setDirection();
                            }
                        }
                        else if (key == 4)
                        {
                            if (!iv_forward)
                            {
                                iv_forward = true;
                                speedIndex = 4;
                                setDirection();
                            }
                        }
                        // A jump from idle switches to WALKING_STATE with jumping set, so the
                        // following ticks reach walk(), which drives the rise and the switch to
                        // falling.
                        playerState = WALKING_STATE;
                        jumping = true;
                        setFrameSequence(jumpingFrameSequence);
                    }
                    break;
                case DOWN:
                    playerState = DUCKING_STATE;
                    ducking = true;
                    setFrameSequence(duckingFrameSequence);
                    break;
                case LEFT:
                    // Walking left from idle needs startGame, which the walking RIGHT case below
                    // sets to true.
                    if (RajuFightClub_SmallCanvas.startGame)
                    {
                        if (iv_forward)
                        {
                            iv_forward = false;
                            speedIndex = 0;
                            setDirection();
                        }
                        playerState = WALKING_STATE;
                        setFrameSequence(walkingFrameSequence);
                    }
                    break;
                case RIGHT:
                    if (!iv_forward)
                    {
                        iv_forward = true;
                        speedIndex = 0;
                        setDirection();
                    }
                    playerState = WALKING_STATE;
                    setFrameSequence(walkingFrameSequence);
                    break;
                }
                break;

            // From ducking, a left or right press while facing the other way only turns the sprite
            // and keeps it ducking; a second press in the same direction starts walking.
            case DUCKING_STATE:
                switch (currentKeys)
                {
                case NONE:
                case DOWN:
                    break;
                case UP:
                case LEFTUP:
                case RIGHTUP:
                    playerState = IDLE_STATE;
                    ducking = false;
                    setFrameSequence(idleFrameSequence);
                    break;
                case LEFT:
                    if (iv_forward)
                    {
                        iv_forward = false;
                        speedIndex = 0;
                        setDirection();
                    }
                    else
                    {
                        playerState = WALKING_STATE;
                        setFrameSequence(walkingFrameSequence);
                    }
                    break;
                case RIGHT:
                    if (!iv_forward)
                    {
                        iv_forward = true;
                        speedIndex = 0;
                        setDirection();
                    }
                    else
                    {
                        playerState = WALKING_STATE;
                        setFrameSequence(walkingFrameSequence);
                    }
                    break;
                }
                break;

            // Falling: fallingSpeed grows by 2 each tick, any speedIndex carried from walking
            // keeps moving the sprite sideways until it hits a wall (which drops the speed to 0),
            // and overlapping any rect ends the fall on top of it.
            case FALLING_STATE: // falling
                fallingSpeed += 2;

                if (speedIndex > 0)
                {
                    move(iv_forward ? walkingArray[speedIndex] : -walkingArray[speedIndex], 0);

                    if (collidesWithWalkingLayer() >= 0)
                    {
                        move(iv_forward ? -walkingArray[speedIndex] : walkingArray[speedIndex], 0);
                        speedIndex = 0;
                    }
                }

                move(0, fallingSpeed);

                int currentWalkingRect = collidesWithWalkingLayer();

                // Example: after ticks falling 2, 4, 6 and 8 pixels the sprite is 20 pixels lower;
                // if its box then overlaps the floor, it is placed with its bottom on the floor's
                // top and goes idle with both speeds at 0.
                if (currentWalkingRect >= 0)
                {
                    setPosition(getX(), walkingY[currentWalkingRect] - frameHeight);
                    fallingSpeed = 0;
                    speedIndex = 0;

                    playerState = IDLE_STATE;
                    setFrameSequence(idleFrameSequence);

                    setPosition(getX(), walkingY[currentWalkingRect] - frameHeight);
                }
                else if (RajuFightClub_SmallCanvas.currentLevel == 3 && playerOnRect)
                {
                    fallingSpeed = 0;
                    speedIndex = 0;

                    playerState = IDLE_STATE;
                    setFrameSequence(idleFrameSequence);
                }
                break;

            // Walking: a held direction raises speedIndex one step per tick up to the last
            // walkingArray index; while jumping, the speed can only fall toward 3 and the sprite
            // keeps its facing.
            case WALKING_STATE: // walking mode
                switch (currentKeys)
                {
                case RIGHTUP:
                    if (!jumping)
                    {
                        jumping = true;
                        setFrameSequence(jumpingFrameSequence);
                    }
                    // fall through

                case RIGHT:
                    if (jumping)
                    {
                        // while jumping speed remains unchanged
                        if (speedIndex > 3)
                        {
                            --speedIndex;
                        }
                        ducking = false;
                        walk(iv_forward);
                    }
                    else
                    {
                        // Example with the default array {0, 1, 3, 6}: holding RIGHT from
                        // speedIndex 0 moves 1, 3, 6, 6... pixels on successive ticks.
                        ++speedIndex;
                        if (speedIndex >= walkingArray.length)
                        {
                            speedIndex = walkingArray.length - 1;
                        }
                        ducking = false;
                        walk(true);
                        nextFrame();
                    }
                    // Any right press while walking, in the air or on the ground, unlocks walking
                    // left from idle.
                    RajuFightClub_SmallCanvas.startGame = true;
                    break;

                case UP:
                    if (jumping)
                    {
                        if (speedIndex > 3)
                        {
                            --speedIndex;
                        }
                        walk(iv_forward);
                        break;
                    }

                    jumping = true;
                    ducking = false;
                    setFrameSequence(jumpingFrameSequence);
                    break;

                // Ducking is refused in mid-jump, so DOWN during a jump does nothing that tick.
                case DOWN:
                    if (!jumping)
                    {
                        playerState = DUCKING_STATE;
                        ducking = true;
                        setFrameSequence(duckingFrameSequence);
                    }
                    break;

                case LEFTUP:
                    if (!jumping)
                    {
                        jumping = true;
                        setFrameSequence(jumpingFrameSequence);
                    }
                    // fall through

                case LEFT:
                    if (jumping)
                    {
                        if (speedIndex > 3)
                        {
                            --speedIndex;
                        }
                        ducking = false;
                        walk(iv_forward);
                    }
                    else
                    {
                        ++speedIndex;
                        if (speedIndex >= walkingArray.length)
                        {
                            speedIndex = walkingArray.length - 1;
                        }
                        walk(false);
                        ducking = false;
                        nextFrame();
                    }
                    break;

                // With no direction held the walk slows down one step per tick; from speedIndex 3
                // with the default array the sprite moves 3, 1 and 0 pixels and goes idle on the
                // next tick.
                default:
                    if (speedIndex > 0)
                    {
                        --speedIndex;
                        walk(iv_forward);
                        nextFrame();
                        break;
                    }
                    // A jump with no speed left keeps calling walk so the rise and fall still go
                    // on.
                    if (jumping)
                    {
                        walk(iv_forward);
                        break;
                    }
                    playerState = IDLE_STATE;
                    setFrameSequence(idleFrameSequence);
                    break;
                }
                break;

            case DYING_STATE:
                if (getFrame() < dyingFrameSequence.length - 1)
                {
                    nextFrame();
                }
                break;
            }
        }
        else
        {
            // Firing while falling makes the player a flying kick: one frame (22), PUNCH as the
            // move type, and ACTION_STATE, whose branch above keeps the fall going until landing.
            if (playerState == FALLING_STATE)
            {
                // flying kick while falling
                if (iv_aiType == 0)
                {
                    iv_flyingKick = true;
                    cv_moveType = PUNCH;
                    setFrameSequence(new int[]
                                {	22
                                });
                    playerState = ACTION_STATE;
                }
            }
            else if (playerState != ACTION_STATE)
            {
                setActionState(currentKeys);
            }
        }
        return false;
    }

    /**
     * Starts an attack animation. Enemies get a fixed per-type sequence whatever the code
     * (AI_REDDY matches no case and keeps its current sequence). The player's sequence and
     * cv_moveType follow the direction code, jump state and ducking. Every path ends with
     * playerState = ACTION_STATE.
     */
    private void setActionState(int currentKeys)
    {
        if (iv_aiType > 0)
        {
            int tmp1[] = null;
            switch (iv_aiType)
            {
            case AI_ARCHER:
                tmp1 = new int[10];
                tmp1[0] = tmp1[1] = 10;
                tmp1[2] = tmp1[3] = 11;
                tmp1[4] = tmp1[5] = 12;
                tmp1[6] = tmp1[7] = 13;
                tmp1[8] = tmp1[9] = 14;
                break;

            case AI_SPEAR:
                tmp1 = new int[10];
                tmp1[0] = tmp1[1] = 12;
                tmp1[2] = tmp1[3] = 13;
                tmp1[4] = tmp1[5] = 14;
                tmp1[6] = tmp1[7] = 15;
                tmp1[8] = tmp1[9] = 16;
                break;

            case AI_SWORD:
                tmp1 = new int[7];
                tmp1[0] = 7;
                tmp1[1] = tmp1[2] = 8;
                tmp1[3] = tmp1[4] = 9;
                tmp1[5] = tmp1[6] = 10;
                break;
            }
            if (tmp1 != null)
            {
                setFrameSequence(tmp1);
            }
        }
        else
        {
            switch (currentKeys)
            {
            // A plain fire picks the move from the situation: airborne gives ACTION_KICK, ducking
            // gives a low ACTION_KICK, and standing gives PUNCH.
            case FIRE: // fire
                if (jumping || (playerState == FALLING_STATE))
                {
                    // The sequence is replaced only when the move type changes, so repeating the
                    // same airborne kick does not restart its animation.
                    if (cv_moveType != ACTION_KICK)
                    {
                        setFrameSequence(new int[]
                                    {	23, 23, 24, 24, 25, 25
                                    });
                        cv_moveType = ACTION_KICK;
                    }
                }
                else // if(!jumping && !(playerState == FALLING_STATE))
                {
                    if (playerState == DUCKING_STATE)
                    {
                        ducking = true;
                        setFrameSequence(new int[]
                                    {	10, 10, 11, 11, 12, 12, 13, 13, 14, 14
                                    });
                        cv_moveType = ACTION_KICK;
                    }
                    else // if(playerState != DUCKING_STATE)
                    {
                        cv_moveType = PUNCH;
                        // When nextInt(100) returns below 80 the short 4-frame punch plays,
                        // otherwise an 8-frame punch.
                        if (RajuFightClub_SmallCanvas.nextInt(100) < 80)
                        {
                            setFrameSequence(new int[]
                                        {	15, 15, 16, 16
                                        });
                        }
                        else // if(nextInt(100) >= 80)
                        {
                            if (RajuFightClub_SmallCanvas.nextInt(10) < 3)
                            {
                                setFrameSequence(new int[]
                                            {	15, 16, 17, 17, 18, 18, 19, 19
                                            });
                            }
                            else
                            {
                                setFrameSequence(new int[]
                                            {	15, 16, 17, 17, 18, 18, 19, 19
                                            });
                            }
                        }
                    }
                }
                break;

            case FIREUP: // fire up
                if (cv_moveType != ACTION_KICK)
                {
                    setFrameSequence(new int[]
                                {	23, 23, 24, 24, 25, 25
                                });
                    cv_moveType = ACTION_KICK;
                }
                break;

            case FIREDOWN: // fire down
                if (cv_moveType != ACTION_KICK)
                {
                    setFrameSequence(new int[]
                                {	10, 11, 12, 13, 14
                                });
                    cv_moveType = ACTION_KICK;
                }
                break;

            case FIRELEFT: // fire left
                if (cv_moveType != FRONT_KICK)
                {
                    setFrameSequence(new int[]
                                {	26, 26, 27, 27, 28, 28
                                });
                    cv_moveType = FRONT_KICK;
                }
                break;

            case FIRERIGHT: // fire right
                if (cv_moveType != FRONT_KICK)
                {
                    setFrameSequence(new int[]
                                {	26, 26, 27, 27, 28, 28
                                });
                    cv_moveType = FRONT_KICK;
                }
                break;
            }
            playerState = ACTION_STATE;
        }
        playerState = ACTION_STATE;
    }

    /**
     * Strict overlap test between this sprite's full frame box (not the narrower box used against
     * the walking rects) and the rect from corner (r1x1, r1y1) to corner (r1x2, r1y2).
     */
    boolean collidesWith(int r1x1, int r1y1, int r1x2, int r1y2)
    {
        int r2x1 = getX(), r2x2 = getX() + frameWidth,
                r2y1 = getY(), r2y2 = getY() + frameHeight;

        return	(r2x1 < r1x2 && r2y1 < r1y2 && r2x2 > r1x1 && r2y2 > r1y1);
    }

    /**
     * Per-tick logic for the archer, spear and sword enemies, steered by the player's left x (px1)
     * and a fixed 55-pixel player width. A dead enemy blinks 10 times and is then reset further
     * right; an attacking one plays its animation out; otherwise it retreats, attacks or closes
     * in, always by passing a key mask to input().
     */
    void ai(int px1, boolean playerUnderAttack)
    {
        if (playerState == DYING_STATE)
        {
            if (getFrame() < dyingFrameSequence.length - 1)
            {
                nextFrame();
                iv_flashingIndex = 0;
            }
            else
            {
                if (iv_flashingIndex < 10)
                {
                    if ((iv_flashingIndex % 2) == 0)
                    {
                        setVisible(false);
                    }
                    else
                    {
                        setVisible(true);
                    }
                    ++iv_flashingIndex;
                }
                else
                {
                    // reset also pushes the enemy right by its per-type distance, so it comes back
                    // ahead of where it fell.
                    reset(px1);
                }
            }
        }
        else if (playerState == ACTION_STATE && iv_aiType > 0)
        {
            nextFrame();
            if (getFrame() == 0)
            {
                playerState = IDLE_STATE;
                setFrameSequence(idleFrameSequence);

                isAiDamaging = false;
            }
        }
        else
        {
            switch (iv_aiType)
            {
            case AI_ARCHER:
            case AI_SPEAR:
            case AI_SWORD:
                final int playerWidth = 55;
                final int x = getX(), y = getY();
                final int px2 = px1 + playerWidth;

                if (playerUnderAttack)
                {
                    // While the player is attacking, the enemy backs away from a zone one player
                    // width wider on each side; with px1 = 100 that zone is x 45 to 210, and
                    // outside it the enemy just stands idle.
                    if (collidesWith(px1 - playerWidth, y, px2 + playerWidth, y + frameHeight))
                    {
                        // px1 + 27 is the player's centre; an enemy left of it moves left and one
                        // right of it moves right, away from the player in both cases.
                        if (x < px1 + playerWidth / 2)
                        {
                            input(GameCanvas.LEFT_PRESSED);
                        }
                        else
                        {
                            input(GameCanvas.RIGHT_PRESSED);
                        }
                    }
                    else
                    {
                        playerState = IDLE_STATE;
                        setFrameSequence(idleFrameSequence);
                    }
                }
                else // if(!playerUnderAttack)
                {
                    if (collidesWith(px1, y, px2, y + frameHeight))
                    {
                        if (iv_forward)	// if player is on right side.
                        {
                            if (x < px1 + playerWidth / 2)		// if AI in left side
                            {
                                // Before attacking, the enemy is snapped to a fixed x on the
                                // player's left (20 pixels for the spear, 30 for the others), so
                                // each attack starts from the same spacing.
                                if (iv_aiType == AI_SPEAR)
                                {
                                    setPosition(px1 - 20, getY());
                                }
                                else // if(iv_aiType != AI_SPEAR)
                                {
                                    setPosition(px1 - 30, getY());
                                }
                                input(GameCanvas.FIRE_PRESSED);
                            }
                            else // if(x >= px1 + playerWidth / 2)		// if AI in right side
                            {
                                input(GameCanvas.RIGHT_PRESSED);
                            }
                        }
                        else // if(!iv_forward)		// AI on right, Player on left.
                        {
                            if (x < px1 + playerWidth / 2)		// if AI in left side
                            {
                                input(GameCanvas.LEFT_PRESSED);
                            }
                            else // if(x >= px1 + playerWidth / 2)		// if AI in right side
                            {
                                // From the player's right side the enemy attacks only when
                                // nextInt(10) returns below 3, first snapping to px2 - 15 (spear)
                                // or px2 - 20; otherwise it ducks.
                                if (RajuFightClub_SmallCanvas.nextInt(10) < 3)
                                {
                                    if (iv_aiType == AI_SPEAR)
                                    {
                                        setPosition(px2 - 15, getY());
                                    }
                                    else // if(iv_aiType != AI_SPEAR)
                                    {
                                        setPosition(px2 - 20, getY());
                                    }
                                    input(GameCanvas.FIRE_PRESSED);
                                }
                                else
                                {
                                    input(GameCanvas.DOWN_PRESSED);
                                }
                            }
                        }
                    }
                    else // if(!collidesWith(px1, y, px2, y + frameHeight))
                    {
                        // Not touching the player: walk left if the player is wholly to the left,
                        // right if the player starts to the right, and otherwise keep walking the
                        // way it faces.
                        if (px2 < x)
                        {
                            input(GameCanvas.LEFT_PRESSED);
                        }
                        else // if(px2 >= x)
                        {
                            if (px1 > x)
                            {
                                input(GameCanvas.RIGHT_PRESSED);
                            }
                            else // if(px1 <= x)
                            {
                                input(iv_forward ? GameCanvas.RIGHT_PRESSED : GameCanvas.LEFT_PRESSED);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Per-tick logic for the AI_REDDY enemy, chosen by health. Above 35 it closes in and attacks.
     * Between 16 and 35 it mixes attacks with moves, or, when not touching the player, goes for an
     * available health pack, jumps or ducks. At 15 or less it moves about at random. Below 25 an
     * available pack overrides the rest. Unlike ai(), a finished death leaves the sprite visible
     * instead of resetting it.
     */
    void aiReddy(int availableHealthPack[],
            MyPlayer player, boolean isColliding)
    {
        if (playerState == DYING_STATE)
        {
            if (getFrame() < dyingFrameSequence.length - 1)
            {
                nextFrame();
                iv_flashingIndex = 0;
            }
            else
            {
                if (iv_flashingIndex < 15)
                {
                    if ((iv_flashingIndex % 2) == 0)
                    {
                        setVisible(false);
                    }
                    else
                    {
                        setVisible(true);
                    }
                    ++iv_flashingIndex;
                }
                else
                {
                    setVisible(true);
                }
            }
        }
        else if (playerState == ACTION_STATE)
        {
            nextFrame();
            if (getFrame() == 0)
            {
                playerState = IDLE_STATE;
                setFrameSequence(idleFrameSequence);

                isAiDamaging = false;
            }
        }
        else if (availableHealthPack != null && health < 25)
        {
            // The pack is a 22 by 19 box at the two coordinates in the array; ducking on it is
            // this method's only response once it touches the pack.
            if (collidesWith(availableHealthPack[0], availableHealthPack[1],
                    availableHealthPack[0] + 22, availableHealthPack[1] + 19))
            {
                input(GameCanvas.DOWN_PRESSED);
            }
            else if (availableHealthPack[0] < getX())
            {
                input(GameCanvas.LEFT_PRESSED);
            }
            else
            {
                input(GameCanvas.RIGHT_PRESSED);
            }
        }
        else if (health > 35)
        {
            if (isColliding)
            {
                if (playerState == ACTION_STATE)
                {
                    return;
                }
                // While a player blow is landing (cv_isDamaging) Reddy only advances its frame;
                // otherwise it positions itself and strikes through hurtHim.
                if (cv_isDamaging)
                {
                    nextFrame();
                }
                else // if(!cv_isDamaging)
                {
                    hurtHim(player);
                }
            }
            else // if(!isColliding)
            {
                if (player.getX() < getX())
                {
                    input(GameCanvas.LEFT_PRESSED);
                }
                else // if(player.getX() >= getX())
                {
                    input(GameCanvas.RIGHT_PRESSED);
                }
            }
        }
        else if (health > 15)
        {
            if (isColliding)
            {
                // Only when nextInt(20) returns below 5 does Reddy move away; x below 50 or above
                // 400 forces the move toward the middle, and otherwise it keeps its facing.
                if (RajuFightClub_SmallCanvas.nextInt(20) < 5)
                {
                    if (getX() < 50)
                    {
                        input(GameCanvas.RIGHT_PRESSED);
                    }
                    else if (getX() > 400)
                    {
                        input(GameCanvas.LEFT_PRESSED);
                    }
                    else if (iv_forward)
                    {
                        input(GameCanvas.RIGHT_PRESSED);
                    }
                    else
                    {
                        input(GameCanvas.LEFT_PRESSED);
                    }
                }
                else // if(nextInt(20) >= 5)
                {
                    if (playerState == ACTION_STATE)
                    {
                        return;
                    }
                    if (cv_isDamaging)
                    {
                        nextFrame();
                    }
                    else // if(!cv_isDamaging)
                    {
                        hurtHim(player);
                    }
                }
            }
            else // if(!isColliding)
            {
                if (availableHealthPack != null)
                {
                    if (collidesWith(availableHealthPack[0], availableHealthPack[1],
                            availableHealthPack[0] + 22, availableHealthPack[1] + 19))
                    {
                        input(GameCanvas.DOWN_PRESSED);
                    }
                    else if (availableHealthPack[0] < getX())
                    {
                        input(GameCanvas.LEFT_PRESSED);
                    }
                    else
                    {
                        input(GameCanvas.RIGHT_PRESSED);
                    }
                }
                else if (RajuFightClub_SmallCanvas.nextInt(10) < 2)
                {
                    input(GameCanvas.UP_PRESSED);
                }
                else // if(nextInt(10) >= 2)
                {
                    input(GameCanvas.DOWN_PRESSED);
                }
            }
        }
        else // if(health <= 15)
        {
            // A roll of 1 jumps and ends the tick; rolls 2 to 4 duck and then also fall through to
            // the move below; any other roll only moves.
            switch (RajuFightClub_SmallCanvas.nextInt(10))
            {
            case 1:
                input(GameCanvas.UP_PRESSED);
                return;

            case 2:
            case 3:
            case 4:
                input(GameCanvas.DOWN_PRESSED);
            }

            if (getX() < 50)
            {
                input(GameCanvas.RIGHT_PRESSED);
            }
            else if (getX() > 400)
            {
                input(GameCanvas.LEFT_PRESSED);
            }
            else if (iv_forward)
            {
                input(GameCanvas.RIGHT_PRESSED);
            }
            else
            {
                input(GameCanvas.LEFT_PRESSED);
            }
        }
    }

    /**
     * Reddy's attack. It faces the player (whose centre is taken as x + 27), stands 35 pixels to
     * the side it faces from, picks an attack code, takes health from the player directly and sets
     * a matching animation. The code is FIRE plus nextInt(5), which may be replaced by FIREDOWN
     * against a ducking player when nextInt(10) returns below 3.
     */
    private void hurtHim(MyPlayer player)
    {
        if (player.getX() + 27 < getX())
        {
            if (iv_forward)
            {
                iv_forward = false;
                setTransform(TRANS_MIRROR);
            }
        }
        else // if(player.getX() + 27 >= getX())
        {
            if (!iv_forward)
            {
                iv_forward = true;
                setTransform(TRANS_NONE);
            }
        }
        if (iv_forward)		// direction of attack
        {
            // Facing right puts Reddy 35 pixels left of the player's x; facing left puts it 35
            // pixels right.
            setPosition(player.getX() - 35, getY());
        }
        else // if(!iv_forward)
        {
            setPosition(player.getX() + 35, getY());
        }
        int currentKeys = FIRE + RajuFightClub_SmallCanvas.nextInt(5);
        if ((player.playerState == DUCKING_STATE)
                && (RajuFightClub_SmallCanvas.nextInt(10) < 3))
        {
            currentKeys = FIREDOWN;
        }
        playerState = ACTION_STATE;
        // A jumping player takes no damage. A ducking player loses 1 only to FIREDOWN. Otherwise
        // codes above FIRE cost 2 and FIRE costs 1, so 25 directional hits take a player from 50
        // to 0.
        if (!player.jumping)
        {
            if (player.playerState == DUCKING_STATE)
            {
                if (currentKeys == FIREDOWN)
                {
                    player.health -= 1;
                }
            }
            else if (currentKeys > FIRE)
            {
                player.health -= 2;
            }
            else // if(currentKeys == FIRE)
            {
                player.health -= 1;
            }
        }

        switch (currentKeys)
        {
        case FIRE: // 6
            if (playerState == DUCKING_STATE)
            {
                setFrameSequence(new int[]
                            {	17, 17, 18, 18, 18
                            });
            }
            else
            {
                // A standing FIRE picks from three animations with two nested random rolls: below
                // 60 on nextInt(100), then below 3 on nextInt(10).
                if (RajuFightClub_SmallCanvas.nextInt(100) < 60)
                {
                    setFrameSequence(new int[]
                                {	8, 8, 9, 9
                                });
                }
                else
                {
                    if (RajuFightClub_SmallCanvas.nextInt(10) < 3)
                    {
                        setFrameSequence(new int[]
                                    {	10, 10, 11, 11, 11
                                    });
                    }
                    else
                    {
                        setFrameSequence(new int[]
                                    {	25, 25, 26, 26, 27, 27
                                    });
                    }
                }
            }
            break;

        case FIREUP: // 7
            setFrameSequence(new int[]
                        {	14, 14, 15, 15, 16, 16
                        });
            break;

        case FIREDOWN: // 8
            setFrameSequence(new int[]
                        {	17, 17, 18, 18, 18
                        });
            break;

        // FIRELEFT and FIRERIGHT use frames 12 and 13 swapped by facing, so which image plays
        // depends on the attack side relative to the way Reddy faces.
        case FIRELEFT: // 9
            if (iv_forward)
            {
                setFrameSequence(new int[]
                            {	0, 13, 13
                            });
            }
            else // if(!iv_forward)
            {
                setFrameSequence(new int[]
                            {	0, 12, 12
                            });
            }
            break;

        case FIRERIGHT: // 10
            if (iv_forward)
            {
                setFrameSequence(new int[]
                            {	0, 12, 12
                            });
            }
            else // if(!iv_forward)
            {
                setFrameSequence(new int[]
                            {	0, 13, 13
                            });
            }
            break;
        }
    }

    /**
     * Applies a blow coming from a side given by forward. An enemy ignores it while its ducking
     * flag is set or when airborne against a low (isDucking) blow, and a ducking target of either
     * kind is hit only when cv_moveType is ACTION_KICK. Each landed blow costs an enemy 25 health
     * and adds 15 score, and costs the player 4. A low blow or a ducking target puts the blood 40
     * pixels down instead of 20.
     */
    boolean hit(int weapon, boolean isDucking, boolean forward)
    {
        int bloodPositionX = getX() + 20, bloodPositionY = getY() + 20;

        if (iv_aiType > 0)
        {
            if (ducking)
            {
                return false;
            }
            if ((jumping || (playerState == FALLING_STATE)) && isDucking)
            {
                return false;
            }
            if ((playerState == DUCKING_STATE) && !isDucking)
            {
                if (cv_moveType != ACTION_KICK)
                {
                    return false;
                }
            }
            if (forward)
            {
                if (iv_forward)
                {
                    if (playerState == DUCKING_STATE
                            || isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(playerState != DUCKING_STATE && !isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }

                    if (iv_aiType > 0)
                    {
                        health -= 25;
                        RajuFightClub_SmallCanvas.score += 15;
                    }
                    else // if(iv_aiType <= 0)
                    {
                        health -= 4;
                    }
                }
                else // if(!iv_forward)
                {
                    // A ducking target facing the other way returns true without losing health or
                    // showing blood.
                    if (playerState == DUCKING_STATE)
                    {
                        return true;
                    }
                    if (isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(!isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }

                    if (iv_aiType > 0)
                    {
                        health -= 25;
                        RajuFightClub_SmallCanvas.score += 15;
                    }
                    else // if(iv_aiType <= 0)
                    {
                        health -= 4;
                    }
                }
            }
            else // if(!forward)
            {
                if (!iv_forward)
                {
                    if (playerState == DUCKING_STATE
                            || isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(playerState != DUCKING_STATE && !isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }

                    if (iv_aiType > 0)
                    {
                        health -= 25;
                        RajuFightClub_SmallCanvas.score += 15;
                    }
                    else // if(iv_aiType <= 0)
                    {
                        health -= 4;
                    }
                }
                else // if(iv_forward)
                {
                    if (playerState == DUCKING_STATE)
                    {
                        return true;
                    }
                    if (isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(!isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }

                    if (iv_aiType > 0)
                    {
                        health -= 25;
                        RajuFightClub_SmallCanvas.score += 15;
                    }
                    else // if(iv_aiType <= 0)
                    {
                        health -= 4;
                    }
                }
            }
            // Example for the player: 4 per blow takes 50 to 2 after 12 blows, and the 13th gives
            // -2, which is clamped to 0 before the death starts.
            if (health <= 0)
            {
                health = 0;
                setDeadState(isDucking);
            }
            // The blood is painted at once onto the canvas's shared Graphics, after any death has
            // been started.
            RajuFightClub_SmallCanvas.iv_bloodSprite.setPosition(bloodPositionX, bloodPositionY);
            RajuFightClub_SmallCanvas.iv_bloodSprite.paint(RajuFightClub_SmallCanvas.g);
            return true;
        }
        else // if(iv_aiType <= 0)
        {
            // The player branch has no ducking-flag immunity: only a low blow in mid-air, or a
            // normal blow while ducking without ACTION_KICK, misses.
            if (jumping || (playerState == FALLING_STATE))
            {
                if (isDucking)
                {
                    return false;
                }
            }
            if ((playerState == DUCKING_STATE) && !isDucking)
            {
                if (cv_moveType != ACTION_KICK)
                {
                    return false;
                }
            }

            if (forward)
            {
                if (iv_forward)
                {
                    if (playerState == DUCKING_STATE
                            || isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(playerState != DUCKING_STATE && !isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }
                    health -= 4;
                }
                else // if(!iv_forward)
                {
                    if (playerState == DUCKING_STATE)
                    {
                        return true;
                    }
                    if (isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(!isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }
                    health -= 4;
                }
            }
            else // if(!forward)
            {
                if (!iv_forward)
                {
                    if (playerState == DUCKING_STATE
                            || isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(playerState != DUCKING_STATE && !isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }
                    health -= 4;
                }
                else // if(iv_forward)
                {
                    if (playerState == DUCKING_STATE)
                    {
                        return true;
                    }
                    if (isDucking)
                    {
                        bloodPositionY = getY() + 40;
                    }
                    else // if(!isDucking)
                    {
                        bloodPositionY = getY() + 20;
                    }
                    health -= 4;
                }
            }

            if (health <= 0)
            {
                health = 0;
                setDeadState(isDucking);
            }
            RajuFightClub_SmallCanvas.iv_bloodSprite.setPosition(bloodPositionX, bloodPositionY);
            RajuFightClub_SmallCanvas.iv_bloodSprite.paint(RajuFightClub_SmallCanvas.g);
            return true;
        }
    }

    /**
     * Applies a blow whose damage comes from the shared cv_moveType. For an enemy (positive
     * aiType) it plays the punch sound, adds score, takes health, shows a hit reaction and blood,
     * and starts death at zero. For the player it takes a fixed amount unless dodged. Returns
     * false only when the blow is ignored.
     */
    boolean hit(int weapon, boolean isDucking) // return value true (if hit is successful) & false (if not)
    {
        int bloodPositionX = getX() + 25, bloodPositionY = getY() + 20;

        if (iv_aiType > 0)
        {
            // An enemy ignores the blow while jumping, or while ducking unless the move is
            // ACTION_KICK; a weapon value equal to AI_SPEAR skips both checks.
            if (weapon != AI_SPEAR && (jumping || ((playerState == DUCKING_STATE)
                    && (cv_moveType != ACTION_KICK))))
            {
                return false;
            }
            cv_isDamaging = true;
            try
            {
                if (RajuFightClub_SmallCanvas.soundVolume > 0)
                {
                    if (RajuFightClub_SmallCanvas.musicPlayer[RajuFightClub_SmallCanvas.PUNCHSOUND]
                            .getState() != Player.STARTED)
                    {
                        RajuFightClub_SmallCanvas.musicPlayer[RajuFightClub_SmallCanvas.PUNCHSOUND]
                                .start();
                    }
                }
            }
            catch (MediaException ex)
            {
                ex.printStackTrace();
            }

            // Damage and score per move: PUNCH 8 health (1 for Reddy) and 5 points; FRONT_KICK 15
            // (2 for Reddy) and 15 points; ACTION_KICK 20 (4 for Reddy) and 25 points. Example: a
            // sword enemy at 50 is left with 2 after six punches, and the seventh kills it.
            switch (cv_moveType)
            {
            case BACK_KICK:
                if (iv_aiType == AI_ARCHER)
                {
                    health -= 30;
                }
            case FRONT_KICK:
                RajuFightClub_SmallCanvas.score += 15;
                if (iv_aiType == AI_REDDY)
                {
                    health -= 2;
                }
                else
                {
                    health -= 15;
                }
                break;

            case PUNCH:
                RajuFightClub_SmallCanvas.score += 5;
                if (iv_aiType == AI_REDDY)
                {
                    --health;
                }
                else // if(iv_aiType != AI_REDDY)
                {
                    health -= 8;
                }
                break;

            case ACTION_KICK:
                RajuFightClub_SmallCanvas.score += 25;
                if (iv_aiType == AI_REDDY)
                {
                    health -= 4;
                }
                else
                {
                    health -= 20;
                }
                break;
            }

            // A hit reaction replaces the current animation unless the enemy is walking; only the
            // spear also enters ACTION_STATE, so ai() plays its reaction out and then returns it
            // to idle.
            if (playerState != WALKING_STATE)
            {
                switch (iv_aiType)
                {
                case AI_ARCHER:
                    setFrameSequence(new int[]
                                {	8, 9, 10, 11, 12
                                });
                    break;

                case AI_SPEAR:
                    playerState = ACTION_STATE;
                    setFrameSequence(new int[]
                            {	12, 12, 12, 13, 13, 13, 14, 14, 15, 15, 16, 16
                            });
                    break;

                case AI_SWORD:
                    setFrameSequence(new int[]
                            {	7, 8, 8, 9, 9, 10, 10
                            });
                    bloodPositionY += 15;
                    break;

                case AI_REDDY:
                    switch (cv_moveType)
                    {
                    case BACK_KICK:
                        setFrameSequence(new int[]
                                    {	19, 20, 20, 21, 21
                                    });
                        bloodPositionY += 15;
                        break;

                    case FRONT_KICK:
                        setFrameSequence(new int[]
                                    {	8, 8, 11, 11, 11
                                    });
                        bloodPositionY += 15;
                        break;

                    case ACTION_KICK:
                        setFrameSequence(new int[]
                                    {	17, 17, 18, 18, 18
                                    });
                        bloodPositionY += 15;
                        break;

                    default:
                        setFrameSequence(new int[]
                                    {	8, 9, 9, 10, 10
                                    });
                        bloodPositionY += 15;
                        break;
                    }
                    break;
                }
            }

            RajuFightClub_SmallCanvas.iv_bloodSprite.setPosition(bloodPositionX, bloodPositionY);
            RajuFightClub_SmallCanvas.iv_bloodSprite.paint(RajuFightClub_SmallCanvas.g);

            if (health <= 0)
            {
                health = 0;
                setDeadState(isDucking);
            }
            RajuFightClub_SmallCanvas.iv_bloodSprite.setPosition(bloodPositionX, bloodPositionY);
            RajuFightClub_SmallCanvas.iv_bloodSprite.paint(RajuFightClub_SmallCanvas.g);
        }
        else // if(iv_aiType <= 0)
        {
            // The player loses 4 to the spear-value weapon unless ducking, and 5 to anything else
            // unless jumping or in the middle of an attack (cv_moveType not 0); ten 5-point blows
            // take 50 health to 0.
            if (weapon == AI_SPEAR)
            {
                if (playerState != DUCKING_STATE)
                {
                    health -= 4;
                }
            }
            else // if(weapon != AI_SPEAR)
            {
                if (jumping || (cv_moveType != 0))
                {
                    return false;
                }
                health -= 5;
            }

            if (health <= 0)
            {
                health = 0;
                setDeadState(isDucking);
            }
            RajuFightClub_SmallCanvas.iv_bloodSprite.setPosition(bloodPositionX, bloodPositionY);
            RajuFightClub_SmallCanvas.iv_bloodSprite.paint(RajuFightClub_SmallCanvas.g);
        }
        return true;
    }
}
