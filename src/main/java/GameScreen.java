/*
 * Drives four menu screens of a slot-based progression game and keeps the per-slot progress they
 * act on. onKeyState turns key events into latched bits in pressedKeys. handleInput is called each
 * step with the elapsed time: it enters a screen when its id changes, consumes those bits, opens
 * dialogs and returns a navigation code, or -1 to stay. paintScreen then draws the matching
 * screen. Slot ownership, marks and three two-bit tiers live in slotFlags and are written with
 * slot values and unlock bits to the "rmsgame" record, while prices, bonuses, levels, durations
 * and stock go to "rmsvalue". setFonts must run first, because it loads the sprites and allocates
 * the slot arrays that the other methods index.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
   private static BitmapFont menuFont;
   private static BitmapFont textFont;
   private static BitmapFont labelFont;
   /**
    * Id of the screen whose state enterScreen last built; -1 means none, so the next handleInput
    * call rebuilds state even when the same screen is requested again. paintScreen draws nothing
    * unless the requested id matches this one.
    */
   private static int screenId = -1;
   /**
    * On screen 41 this is the highlighted slot, 0..3; on screen 42 enterScreen copies subPage into
    * it.
    */
   private static int selectedTab = 0;
   /**
    * Wrapped text rows whose meaning depends on the screen. On 41, rows 0..3 hold slot names and
    * rows 4..7 slot labels. On 42, row 0 is the tier title and row 1 the upgrade text. On 44, rows
    * 0..3 each hold one result message.
    */
   private static String[][] slotTexts;
   private static String[] helpLines;
   /**
    * Slot that the other screens and the value, unlock and sub-page helpers act on. A value
    * outside 0..3 makes getSlotValue return 0 and makes enterScreen(41) use findWeakestSlot
    * instead. The value 7 forces sub-page 0 and makes hasUnlock report most flags as set.
    */
   private static int activeSlot;
   private static int cursor;
   private static int subPage;
   private static int[] slotValues = null;
   /**
    * Time accumulated since the current screen was entered, advanced by handleInput only while no
    * dialog is visible. Screen 44 uses it for its 0..3000 count-up, and screen 41 uses it for
    * sprite animation frames.
    */
   private static int tickCounter;
   /**
    * Time since the last key event, kept below 90000. Dividing it by 500 picks which wrapped text
    * row is shown, so rows rotate every 500 units and start again from row 0 after each key.
    */
   private static int frameTimer;
   private static String hintText;
   /**
    * Bits of keys currently down, cleared on release; the bits match those of pressedKeys.
    */
   private static int heldKeys;
   /**
    * Latched key bits set by onKeyState and cleared by the screen branches of handleInput: 1 is
    * action 53, 2 action 52, 4 action 54, 8 action 50, 16 action 56, 32 a confirm soft key, 64 a
    * back soft key and 128 raw code 48. Screens read them as previous tab, next tab, tier jump,
    * confirm, back and info.
    */
   private static int pressedKeys;
   private static Sprite[] sprites = null;
   public static final int[] keyCodes = new int[]{131080, 131081, 131082, 131083, 131084, -2, -2, 131085};
   private static int money = 0;
   /**
    * Per-slot bit field: bit 0 is owned, bit 1 is set by confirming on screen 42, and bits 2-3,
    * 4-5 and 6-7 hold the two-bit tiers for indexes 1, 2 and 3. The whole field fits in the single
    * byte that saveProgress writes per slot.
    */
   private static int[] slotFlags;
   /**
    * Together with the next four arrays, these are the per-slot figures saved in "rmsvalue" as
    * 16-byte blocks: prices at offset 0, bonuses at 16, levels at 32, durations at 48 and stock at
    * 64.
    */
   private static int[] slotPrices;
   private static int[] slotStock;
   private static int[] slotBonus;
   private static int[] slotLevels;
   private static int[] slotDurations;
   /**
    * Bits of one-time events, tested with hasUnlock and saved as four bytes at offset 20 of
    * "rmsgame".
    */
   private static int unlockFlags;
   /**
    * Margin x, margin y, width and height of a content area, filled by initLayout.
    */
   private static int[] layoutPositions;
   /** Read by Board.saveState: every zone is finished, and the sub-page of the last day. */
   public static boolean gameCompleted;
   public static int stage;

   public static void setCursor(int value) {
      cursor = value;
   }

   public static int getCursor() {
      return cursor;
   }

   /**
    * Screens 41, 42 and 44 draw their own content; 45 shows only the background and the banner,
    * and 43 gets only the cleared area. paintYOffset tells drawBanner where the content ends. It
    * is -200 for screen 45 and while screen 44 is still counting.
    */
   public static void paintScreen(Graphics g, int scrId) {
      if(screenId != scrId) return;
      g.setColor(16777215);
      // Clears the whole 176 by 204 drawing area before any screen content.
      g.fillRect(0, 0, 176, 204);
      int paintYOffset = 0;
      if(scrId == 45) {
         BaseScreen.drawBackground(g);
         paintYOffset = -200;
      } else if(scrId == 41) {
         BaseScreen.drawBackground(g);
         int slotCenterX = 0;
         int slotCenterY = 0;

         // All four slots are visited, but only the selected one is painted, centred at (88,102).
         // Sprite 2 is used for an unowned slot, 4 for an owned but unmarked one and 3 for an
         // owned one marked by flag bit 1. The selected sprite animates with tickCounter modulo
         // its frame count; the others are reset to frame 0.
         for(int slot = 0; slot < 4; ++slot) {
            int spriteIdx = 2;
            if(isSlotOwned(slot) && !isSlotUpgraded(slot)) spriteIdx = 4;
            if(isSlotOwned(slot) && isSlotUpgraded(slot)) spriteIdx = 3;
            if(slot == selectedTab) {
               sprites[spriteIdx].reset(tickCounter % sprites[spriteIdx].getFrameCount());
               slotCenterX = 88;
               slotCenterY = 102;
            } else {
               sprites[spriteIdx].reset(0);
            }
            if(slot == selectedTab) sprites[spriteIdx].paint(g, 88, 102);
         }

         // The label row is as wide as the selected slot's first wrapped label line. It is centred
         // under the slot sprite, two thirds of a text line below the sprite's centre.
         int labelWidth = textFont.getWidth(slotTexts[4 + selectedTab][0]);
         int labelX = slotCenterX - labelWidth / 2;
         int tileX = slotCenterX - labelWidth / 2;
         int labelY = slotCenterY + textFont.getHeight() * 2 / 3;
         int arrowY = labelY + sprites[7].getBoundHeight() / 2;
         // Arrow sprites 48 and 49 play through their frames as slide progress runs from 0 to 500,
         // then rest on frame 0. With 4 frames, a progress of 250 gives frame 250*4/500 = 2. The
         // arrows sit outside the left and right end caps.
         if(GameScreen2.slideProgress >= 500) sprites[48].reset(0);
         else sprites[48].reset(GameScreen2.slideProgress * sprites[48].getFrameCount() / 500);
         sprites[48].paint(g, labelX - sprites[48].getBoundWidth() / 2 - sprites[5].getBoundWidth(), arrowY);
         if(GameScreen2.returnProgress >= 500) sprites[49].reset(0);
         else sprites[49].reset(GameScreen2.returnProgress * sprites[49].getFrameCount() / 500);
         sprites[49].paint(g, labelX + labelWidth + sprites[48].getBoundWidth() / 2 + sprites[6].getBoundWidth(), arrowY);

         // Clipping to the label width lets the repeated tile sprite 7 fill the row without
         // spilling past it. The clip is restored to the full screen before end caps 5 and 6 are
         // drawn at the two edges.
         g.setClip(labelX, 0, labelWidth, 204);

         for(; tileX < labelX + labelWidth; tileX += sprites[7].getBoundWidth()) sprites[7].paint(g, tileX, labelY);

         g.setClip(0, 0, 176, 204);
         sprites[5].paint(g, labelX, labelY);
         sprites[6].paint(g, labelX + labelWidth, labelY);

         // Shows the selected slot's wrapped label lines in turn, one per 500 frameTimer units,
         // and centres the line vertically in the tile row.
         String text = slotTexts[4 + selectedTab][frameTimer / 500 % slotTexts[4 + selectedTab].length];
         int greyout = slotCenterX;
         int offset = labelY + (sprites[7].getBoundHeight() - textFont.getHeight()) / 2 + 1;
         textFont.drawText(g, text, greyout, offset, 17);

         // The help panel and the bottom bar with the slot name are hidden while a dialog is up.
         // The panel height still becomes the banner offset.
         if(!Dialog.visible) {
            GameScreen2.drawPanel(g, helpLines, null, menuFont, -1, -1, -1, tickCounter);
            GameScreen2.drawBottomBar(g, slotTexts[selectedTab], menuFont, false, frameTimer);
         }

         paintYOffset = GameScreen2.panelHeight;
      } else if(scrId == 42) {
         BaseScreen.drawBackground(g);
         // Sprite 33 is a frame laid out around (88,204). Its rectangles 0 to 4 place, in turn,
         // the level sprite, the tier title, the cycling upgrade text, the sub-page sprite and the
         // slot's sprite from GameScreen2. Each position is the rectangle's centre, or a point
         // near its bottom or top edge, offset from that anchor.
         sprites[33].paint(g, 88, 204);
         Rect rect = sprites[33].getRect(0);
         int centerX = 88 + rect.x + rect.width / 2;
         int centerY = 204 + rect.y + rect.height / 2;
         // Sprite 11 is set to the frame that matches the active slot's level, 0..9.
         sprites[11].setIndex(getSlotLevel(activeSlot));
         sprites[11].paint(g, centerX, centerY);
         rect = sprites[33].getRect(1);
         centerX = 88 + rect.x + rect.width / 2;
         // Text rows are anchored one label-font line above the bottom of their rectangle.
         centerY = 204 + rect.y + rect.height - labelFont.getHeight();
         String slotTitle = slotTexts[0][0];
         int indicatorY = centerX;
         int panelPadding = centerY;
         labelFont.drawText(g, slotTitle, indicatorY, panelPadding, 17);
         rect = sprites[33].getRect(2);
         centerX = 88 + rect.x + rect.width / 2;
         centerY = 204 + rect.y + rect.height - labelFont.getHeight();
         int textIndex = frameTimer / 500 % slotTexts[1].length;
         String upgradeLabel = slotTexts[1][textIndex];
         int upgradeX = centerX;
         int upgradeY = centerY;
         labelFont.drawText(g, upgradeLabel, upgradeX, upgradeY, 17);
         rect = sprites[33].getRect(3);
         centerX = 88 + rect.x + rect.width / 2;
         centerY = 204 + rect.y + rect.height / 2;
         sprites[34].setIndex(subPage);
         sprites[34].paint(g, centerX, centerY);
         rect = sprites[33].getRect(4);
         centerX = 88 + rect.x + rect.width / 2;
         centerY = 204 + rect.y;
         GameScreen2.sprites[33 + activeSlot].paint(g, centerX, centerY);
         GameScreen2.drawPanel(g, helpLines, null, menuFont, -1, -1, -1, tickCounter);
         paintYOffset = GameScreen2.panelHeight;
      } else if(scrId == 43) {
      }

      if(scrId == 44) {
         BaseScreen.drawBackground(g);
         int bannerOffset = 0;
         // The hint banner at the end of paintScreen appears when slot 0 is active below level 2,
         // so the result lines move down one text line to make room for it.
         if(activeSlot == 0 && getSlotLevel(0) < 2) bannerOffset = textFont.getHeight();
         // Sub-pages 1 to 3 pick icon sprites 36, 39 and 42, in steps of three.
         int iconIndex = (subPage - 1) * 3;
         int collected = 0;
         // Counts the total up in three phases: 0 before tick 1000, then linear over the next 2000
         // ticks, then the full total from tick 3000 on. For example, a total of 600 at tick 2000
         // shows 600*1000/2000 = 300.
         if(tickCounter < 1000) {
            collected = 0;
         } else if(tickCounter < 3000) {
            collected = Economy.getTotal(false) * (tickCounter - 1000) / 2000;
         } else {
            collected = Economy.getTotal(false);
         }

         // The count text starts at the icon's bound x plus its bound width, less 25 pixels, on
         // the first row below the panel.
         int textX = sprites[36 + iconIndex].getBoundX();
         int lineY = GameScreen2.panelHeight + 12 + bannerOffset;
         sprites[36 + iconIndex].paint(g, 113, 8 + bannerOffset);
         textX += sprites[36 + iconIndex].getBoundWidth();
         String collectedTotal = " = " + collected;
         int x = textX - 25;
         int y = lineY;
         textFont.drawText(g, collectedTotal, x, y, 20);
         lineY = lineY + (textFont.getHeight() + 3);
         // Each following line is centred by halving the free width; a 100-pixel line starts at
         // (176-100)>>1 = 38.
         int centered = 176 - textFont.getWidth(slotTexts[0][0] + " = " + Economy.goal);
         x = centered >> 1;
         y = lineY;
         String totalStr = slotTexts[0][0] + " = " + Economy.goal;
         textFont.drawText(g, totalStr, x, y, 20);
         lineY = lineY + (textFont.getHeight() + 6);
         boolean goalReached = Economy.getTotal(false) >= Economy.goal;

         // Once the count-up ends, the line after the goal shows either the reached or the missed
         // message; until then it shows the fourth text row.
         if(tickCounter > 3000) {
            if(goalReached) {
               centered = 176 - textFont.getWidth(slotTexts[1][0]);
               x = centered >> 1;
               y = lineY;
               String flag = slotTexts[1][0];
               textFont.drawText(g, flag, x, y, 20);
            } else {
               centered = 176 - textFont.getWidth(slotTexts[2][0]);
               x = centered >> 1;
               y = lineY;
               String incomeStr = slotTexts[2][0];
               textFont.drawText(g, incomeStr, x, y, 20);
            }
         } else {
            centered = 176 - textFont.getWidth(slotTexts[3][0]);
            x = centered >> 1;
            y = lineY;
            String priceStr = slotTexts[3][0];
            textFont.drawText(g, priceStr, x, y, 20);
         }

         // Subtraction binds tighter than the shift, so the whole difference is halved and the
         // income line is centred like the others.
         centered = 176 - textFont.getWidth("+ $ " + Economy.getIncome(false)) >> 1;
         lineY = lineY + textFont.getHeight() + 6;
         textFont.drawText(g, "+ $ " + Economy.getIncome(false), centered, lineY, 20);
         lineY = lineY + textFont.getHeight();
         GameScreen2.drawPanel(g, helpLines, null, menuFont, -1, -1, -1, tickCounter);
         paintYOffset = GameScreen2.panelHeight;
         // Before tick 3000 the banner gets -200 instead of the panel height.
         if(tickCounter < 3000) paintYOffset = -200;
      }

      // A visible dialog is drawn over everything and takes the place of the hint banner.
      if(Dialog.visible) {
         Dialog.draw(g);
      } else {
         if(activeSlot == 0 && getSlotLevel(0) < 2) GameScreen2.drawBanner(g, getHintText(), paintYOffset, tickCounter);
      }
   }

   public static void loadHintText() {
      hintText = ResourceStore.getText(262145);
   }

   /**
    * Loads the hint the first time it is needed. Returns a single space while the store has none,
    * so the banner is never given null.
    */
   public static String getHintText() {
      if(hintText == null) {
         loadHintText();
      }

      return hintText == null?" ":hintText;
   }

   /**
    * action is the elapsed time added to the timers. A new screen id rebuilds that screen's state
    * first. The return value is -1 to stay. Otherwise it is 28 after choosing an owned slot, 29 to
    * leave, 26 or 27 from the tier screen, 44 from screen 45, or 23 or 25 from the result screen.
    * Most exits also reset screenId to -1, so the next visit enters again.
    */
   public static int handleInput(int action, int screenId) {
      if(screenId != GameScreen.screenId) {
         enterScreen(screenId);
      }

      int returnCode = -1;

      if(screenId == 41) {
         if((pressedKeys & 2) != 0) {
            // Adding 4 before the modulo keeps the index non-negative; moving left from tab 0
            // wraps to (0-1+4)%4 = 3.
            selectedTab = (selectedTab - 1 + 4) % 4;
            GameScreen2.resetSlides(true, false);
            setSoftKeys(screenId, 0);
         }

         if((pressedKeys & 4) != 0) {
            selectedTab = (selectedTab + 1) % 4;
            GameScreen2.resetSlides(false, true);
            setSoftKeys(screenId, 0);
         }

         // Bit 128 opens an information dialog. For an owned slot, the template is filled with
         // name, level, price, value, bonus, level and duration figures, and description. For an
         // unowned slot, only the header text is shown.
         if((pressedKeys & 128) != 0) {
            if(isSlotOwned(selectedTab)) {
               String infoTitle = ResourceStore.getText(131087) + "\\n\\n";
               int infoTab = selectedTab;
               infoTitle = infoTitle + ResourceStore.format(ResourceStore.getText(131090), new String[]{getSlotName(infoTab, true), getSlotLevel(infoTab) + "", slotPrices[infoTab] + "", getSlotValue(infoTab) + "", slotBonus[infoTab] + "", slotLevels[infoTab] + "", slotDurations[infoTab] + "", getSlotDescription(infoTab)});
               Dialog.show(102, null, new String[]{infoTitle}, null, -1, 1);
            } else {
               Dialog.show(102, null, new String[]{ResourceStore.getText(131087)}, null, -1, 2);
            }

            Dialog.setVisible(true);
         }

         // Confirming a slot that is not owned shows the locked message with the previous and
         // current labels. A slot at level 9 or more shows the maxed message. Otherwise the slot
         // becomes active and 28 is returned. Dialogs open only when none is already visible.
         if((pressedKeys & 1) != 0 || (pressedKeys & 32) != 0) {
            if(!isSlotOwned(selectedTab)) {
               if(!Dialog.visible) {
                  Dialog.show(203, null, new String[]{ResourceStore.format(ResourceStore.getText(131088), new String[]{"6", getSlotLabel(selectedTab - 1), getSlotLabel(selectedTab)})}, null, -1, 4);
                  Dialog.setVisible(true);
               }
            } else if(getSlotLevel(selectedTab) >= 9) {
               if(!Dialog.visible) {
                  Dialog.show(202, null, new String[]{ResourceStore.getText(131089)}, null, -1, 4);
                  Dialog.setVisible(true);
               }
            } else if(!Dialog.visible) {
               activeSlot = selectedTab;
               returnCode = 28;
            }
         }

         // Back first closes an open dialog and restores the flags. Only with no dialog open does
         // it leave the screen.
         if((pressedKeys & 64) != 0) {
            if(Dialog.visible) {
               Dialog.visible = false;
               setSoftKeys(screenId, 0);
            } else {
               returnCode = 29;
               GameScreen.screenId = -1;
            }
         }

         // Inputs are consumed here so each press acts once. The slide animations and ticks in
         // GameScreen2 then advance by the same step.
         pressedKeys = 0;
         GameScreen2.advanceSlides(action);
         GameScreen2.addTicks(action);
      }

      String unlockMsg;
      if(screenId == 42) {
         // Info dialog; the second text is appended only for slots below 6.
         if((pressedKeys & 128) != 0) {
            unlockMsg = ResourceStore.getText(131101);
            if(activeSlot < 6) {
               unlockMsg = unlockMsg + " " + ResourceStore.getText(131102);
            }

            Dialog.show(101, null, new String[]{unlockMsg}, null, -1, 2);
            Dialog.setVisible(true);
         }

         // Confirming sets flag bit 1 on the active slot, which screen 41 shows as sprite 3, and
         // saves the flags before returning 26.
         if(((pressedKeys & 1) != 0 || (pressedKeys & 32) != 0) && !Dialog.visible) {
            returnCode = 26;
            int slot = activeSlot;
            slotFlags[slot] |= 2;
            saveProgress();
            GameScreen.screenId = -1;
         }

         if((pressedKeys & 64) != 0) {
            if(Dialog.visible) {
               Dialog.visible = false;
               setSoftKeys(screenId, 0);
            } else {
               returnCode = 27;
            }
         }

         // With Board.unlocked set, bit 8 jumps the active slot's tiers to fixed patterns. Below
         // level 3 they become 1+1+1 = 3; below 5, 2+2+1 = 5; below 9, 3+3+2 = 8, and the next
         // slot also becomes owned. Only the last tier call asks to save, and saveProgress skips
         // that while Board.unlocked is set. enterScreen then rebuilds the texts for the new
         // level.
         if(Board.unlocked && (pressedKeys & 8) != 0) {
            if(getSlotLevel(activeSlot) < 3) {
               int slot = activeSlot;
               setSlotTier(slot, 1, 1, false);
               setSlotTier(slot, 2, 1, false);
               setSlotTier(slot, 3, 1, true);
               enterScreen(screenId);
            } else if(getSlotLevel(activeSlot) < 5) {
               int slot = activeSlot;
               setSlotTier(slot, 1, 2, false);
               setSlotTier(slot, 2, 2, false);
               setSlotTier(slot, 3, 1, true);
               enterScreen(screenId);
            } else if(getSlotLevel(activeSlot) < 9) {
               int slot = activeSlot;
               setSlotOwned(activeSlot + 1, true);
               setSlotTier(slot, 1, 3, false);
               setSlotTier(slot, 2, 3, false);
               setSlotTier(slot, 3, 2, true);
               enterScreen(screenId);
            }
         }

         pressedKeys = 0;
      }

      // Screen 45 leaves on confirm with code 44 and records unlock bit 1.
      if(screenId == 45 && ((pressedKeys & 1) != 0 || (pressedKeys & 32) != 0)) {
         returnCode = 44;
         GameScreen.screenId = -1;
         Dialog.visible = false;
         addUnlock(1, true);
      }

      if(screenId == 44) {
         // The result screen takes its full input only after the 3000-tick count-up. Before that,
         // confirm jumps the counter to 3000 so the result shows at once.
         if(tickCounter >= 3000) {
            if((pressedKeys & 1) != 0 || (pressedKeys & 32) != 0) {
               if(!Dialog.visible) {
                  // With no dialog open, confirm picks one of four outcomes. Goal met at level 6
                  // on slots 0..2 announces the next slot in dialog 6. Goal met at level 9 shows
                  // the finish text in dialog 7, with a different text when every slot is at 9. A
                  // missed goal shows dialog 15 until unlock bit 1048576 is stored. Anything else
                  // returns 23.
                  if(Economy.getTotal(false) >= Economy.goal && getSlotLevel(activeSlot) == 6 && activeSlot < 3) {
                     int msgId = activeSlot == 5?131110:131109;
                     String msgPattern = ResourceStore.getText(msgId);
                     unlockMsg = ResourceStore.format(msgPattern, new String[]{getSlotLabel(activeSlot), getSlotLabel(activeSlot + 1), getSlotName(activeSlot + 1, false), getSlotDescription(activeSlot + 1)});
                     Dialog.show(6, null, new String[]{unlockMsg}, null, -1, 3);
                     Dialog.setVisible(true);
                  } else if(Economy.getTotal(false) >= Economy.goal && getSlotLevel(activeSlot) == 9) {
                     unlockMsg = ResourceStore.getText(131111);
                     unlockMsg = ResourceStore.format(unlockMsg, new String[]{getSlotLabel(activeSlot)});
                     if(allSlotsMaxed()) unlockMsg = ResourceStore.format(ResourceStore.getText(196608), new String[]{getSlotLabel(activeSlot)});
                     Dialog.show(7, null, new String[]{unlockMsg}, null, -1, 3);
                     Dialog.setVisible(true);
                  } else if(Economy.getTotal(false) < Economy.goal && !hasUnlock(1048576)) {
                     unlockMsg = ResourceStore.getText(196621);
                     Dialog.show(15, null, new String[]{unlockMsg}, null, -1, 4);
                     Dialog.setVisible(true);
                  } else {
                     returnCode = 23;
                     GameScreen.screenId = -1;
                     Dialog.visible = false;
                  }
               } else if(Dialog.isAnswered() && (Dialog.kind == 6 || Dialog.kind == 15 || Dialog.kind == 7)) {
                  if(Dialog.kind == 6) {
                     ++activeSlot;
                  }

                  if(Dialog.kind == 15) {
                     returnCode = 23;
                     addUnlock(1048576, true);
                  } else {
                     returnCode = 25;
                  }

                  GameScreen.screenId = -1;
                  Dialog.visible = false;
               }
            }

            if((pressedKeys & 128) != 0) {
               unlockMsg = ResourceStore.getText(131108);
               Dialog.show(104, null, new String[]{unlockMsg}, null, -1, 1);
               Dialog.setVisible(true);
            }

            if((pressedKeys & 64) != 0) {
               if(Dialog.visible) {
                  Dialog.visible = false;
                  setSoftKeys(screenId, tickCounter);
               } else {
                  returnCode = 29;
                  GameScreen.screenId = -1;
               }
            }
         } else if(tickCounter >= 1000) {
            if((pressedKeys & 1) != 0 || (pressedKeys & 32) != 0) {
               tickCounter = 3000;
               setSoftKeys(screenId, tickCounter + action);
            }
         } else if(tickCounter >= 0) {
            if((pressedKeys & 1) != 0 || (pressedKeys & 32) != 0) {
               tickCounter = 3000;
               setSoftKeys(screenId, tickCounter + action);
            }
         }

         // Refreshes the flags in the one step where the counter crosses 3000, so setSoftKeys
         // switches to the set it uses from tick 3000 on.
         if(tickCounter < 3000 && tickCounter + action >= 3000) {
            setSoftKeys(screenId, tickCounter + action);
         }

         pressedKeys = 0;
      }

      // While a dialog is visible, the dialog advances instead of tickCounter, which pauses screen
      // animations. Subtracting 900000 once the counter passes 999999 keeps it bounded but far
      // above the 3000 thresholds; 1000005 becomes 100005.
      if(Dialog.visible) {
         Dialog.update(action);
      } else {
         if((tickCounter += action) > 999999) {
            tickCounter -= 900000;
         }
      }

      // 90000 is a multiple of 500, so the 500-unit row timing stays even across the wrap.
      frameTimer = (frameTimer + action) % 90000;
      return returnCode;
   }

   /**
    * keyState 0 sets bits, 1 clears held bits, and 3 matches soft keys by raw code. Every event
    * resets frameTimer and is forwarded to a visible dialog. While a dialog is open, direction and
    * info bits are not latched, but action 53 and the soft-key bits still are, so confirm and back
    * reach handleInput.
    */
   public static void onKeyState(int keyState, int code) {
      frameTimer = 0;
      if(Dialog.visible) {
         Dialog.onKey(code, keyState);
      }

      int actionType;
      if(keyState == 0) {
         if((actionType = ResourceStore.keyAction(code)) == 52 && !Dialog.visible) {
            heldKeys |= 2;
            pressedKeys |= 2;
         }

         if(actionType == 54 && !Dialog.visible) {
            heldKeys |= 4;
            pressedKeys |= 4;
         }

         if(actionType == 50 && !Dialog.visible) {
            heldKeys |= 8;
            pressedKeys |= 8;
         }

         if(actionType == 56 && !Dialog.visible) {
            heldKeys |= 16;
            pressedKeys |= 16;
         }

         if(actionType == 53) {
            heldKeys |= 1;
            pressedKeys |= 1;
         }

         if(code == 48 && !Dialog.visible) {
            pressedKeys |= 128;
         }
      }

      if(keyState == 1) {
         // A release clears only heldKeys; pressedKeys bits stay latched until handleInput
         // consumes them.
         if((actionType = ResourceStore.keyAction(code)) == 52) {
            heldKeys &= -3;
         }

         if(actionType == 54) {
            heldKeys &= -5;
         }

         if(actionType == 50) {
            heldKeys &= -9;
         }

         if(actionType == 56) {
            heldKeys &= -17;
         }

         if(actionType == 53) {
            heldKeys &= -2;
         }
      }

      if(keyState == 3) {
         if(code == 0 || code == 1 || code == 23 || code == 20 || code == 19 || code == 14) {
            pressedKeys |= 32;
         }

         if(code == 5 || code == 13 || code == 11 || code == BaseScreen.backKey) {
            pressedKeys |= 64;
         }
      }

   }

   /**
    * Stores the fonts, loads the sprite table, resets the slot flags with slot 0 owned, and reads
    * "rmsvalue". Each figure is rebuilt from four bytes, high byte first, so 00 00 1C 20 gives
    * 28*256+32 = 7200. A missing or empty record falls back to loadDefaults, which also writes the
    * record.
    */
   public static void setFonts(BitmapFont mFont, BitmapFont tFont, BitmapFont lFont) {
      menuFont = mFont;
      textFont = tFont;
      labelFont = lFont;
      Sprite levelSprite = new Sprite(ResourceManager.loadFrameSet(-1, false));
      int[] spriteGroups = new int[]{-1, 327692, 327693, 327691, 327694, 327699, 327697, 327698, -1, -1, -1, 327702, -1, -1, -1,
              -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 327703, 327704, -1, 327705, -1,
              -1, 327706, -1, -1, 327707, -1, -1, 524324, -1, -1, 327700, 327701};
      sprites = SpriteLoader.loadAll(spriteGroups);
      initSlots(false);
      slotPrices = new int[4];
      slotStock = new int[4];
      slotBonus = new int[4];
      slotLevels = new int[4];
      slotDurations = new int[4];
      byte[] priceData;
      if((priceData = ResourceStore.loadRecord("rmsvalue")) != null && priceData.length > 0) {
         int slotIndex;
         int i;
         int value;
         for(slotIndex = 0; slotIndex < 4; ++slotIndex) {
            value = 0;

            for(i = 0; i < 4; ++i) {
               // (3 - i << 3) parses as (3 - i) * 8, so byte 0 lands in bits 24-31 and byte 3 in
               // bits 0-7.
               value += (priceData[(slotIndex << 2) + i] & 255) << (3 - i << 3);
            }

            updateSlotPrice(slotIndex, value, null, false);
         }

         for(slotIndex = 0; slotIndex < 4; ++slotIndex) {
            value = 0;

            for(i = 0; i < 4; ++i) {
               value += (priceData[16 + (slotIndex << 2) + i] & 255) << (3 - i << 3);
            }

            setSlotBonus(slotIndex, value, false, false);
         }

         for(slotIndex = 0; slotIndex < 4; ++slotIndex) {
            value = 0;

            for(i = 0; i < 4; ++i) {
               value += (priceData[32 + (slotIndex << 2) + i] & 255) << (3 - i << 3);
            }

            // Levels are read with a duration of 0 first. The next loop passes the stored level
            // back in with the duration, because setSlotTiming always sets both fields together.
            setSlotTiming(slotIndex, value, 0, false);
         }

         for(slotIndex = 0; slotIndex < 4; ++slotIndex) {
            value = 0;

            for(i = 0; i < 4; ++i) {
               value += (priceData[48 + (slotIndex << 2) + i] & 255) << (3 - i << 3);
            }

            setSlotTiming(slotIndex, slotLevels[slotIndex], value, false);
         }

         for(slotIndex = 0; slotIndex < 4; ++slotIndex) {
            value = 0;

            for(i = 0; i < 4; ++i) {
               value += (priceData[64 + (slotIndex << 2) + i] & 255) << (3 - i << 3);
            }

            updateSlotStock(slotIndex, value, null, false);
         }

      } else {
         loadDefaults();
      }

      // The sub-page stays -1 until screen 42 picks one, or becomes 0 if slot 7 is active.
      setSubPage(-1);
   }

   /**
    * Restores a new game in this order: slot values from LevelData.costs, no unlock bits, fresh
    * flags with slot 0 owned and saved to "rmsgame", default prices saved to "rmsvalue", then
    * Board.reset. The values and unlock bits are reset before initSlots so that its save writes
    * them.
    */
   public static void resetGame() {
      loadSlotValues(false);
      unlockFlags = 0;
      initSlots(true);
      loadDefaults();
      Board.reset();
   }

   public static void prepareScreen() {
      ResourceStore.getText(43);
   }

   /**
    * Builds a screen's texts and selection, then clears the key bits and tickCounter, records
    * scrId and sets the flags. Screens other than 41, 42 and 44 get only this common reset.
    */
   private static void enterScreen(int scrId) {
      if(scrId == 41) {
         // Ownership is recomputed from levels before the names are wrapped, so slots that are not
         // owned show the locked name.
         refreshUnlocks();
         slotTexts = new String[8][];

         for(int i = 0; i < 4; ++i) {
            slotTexts[i] = TextWrapper.wrap(getSlotName(i, true), menuFont, GameScreen2.getLayoutWidth());
            slotTexts[i + 4] = TextWrapper.wrap(getSlotLabel(i), menuFont, GameScreen2.getTextWidth());
         }

         helpLines = TextWrapper.wrap(ResourceStore.getText(131074), menuFont, GameScreen2.getTextWidth());
         // An activeSlot outside 0..3 is replaced by the owned slot with the lowest level.
         if(activeSlot >= 0 && activeSlot < 4) {
            selectedTab = activeSlot;
         } else {
            selectedTab = activeSlot = findWeakestSlot();
         }
      }

      if(scrId == 42) {
         slotTexts = new String[7][1];
         helpLines = TextWrapper.wrap(getSlotName(activeSlot, false), menuFont, GameScreen2.getTextWidth());
         // The sub-page follows the level modulo 3: level 4 gives 4 % 3 = 1, which selects
         // sub-page 2 and the second title. From level 9 up, neither the sub-page nor the title is
         // set here.
         if(getSlotLevel(activeSlot) < 9) {
            if(getSlotLevel(activeSlot) % 3 == 0) {
               setSubPage(1);
               slotTexts[0][0] = ResourceStore.getText(131095);
            } else if(getSlotLevel(activeSlot) % 3 == 1) {
               setSubPage(2);
               slotTexts[0][0] = ResourceStore.getText(131096);
            } else if(getSlotLevel(activeSlot) % 3 == 2) {
               setSubPage(3);
               slotTexts[0][0] = ResourceStore.getText(131097);
            }
         }

         selectedTab = subPage;
         // The upgrade text quotes entry 2 of the spawn-table row for this slot, sub-page and
         // current tier. One of three templates is chosen by sub-page, and the text is wrapped to
         // the width of rectangle 2 of sprite 33.
         slotTexts[1] = TextWrapper.wrap(subPage == 1?ResourceStore.format(ResourceStore.getText(131098), new String[]{LevelData.spawnTable[activeSlot][subPage][getSlotTier(activeSlot, subPage)][2] + ""}):(subPage == 2?ResourceStore.format(ResourceStore.getText(131099), new String[]{LevelData.spawnTable[activeSlot][subPage][getSlotTier(activeSlot, subPage)][2] + ""}):ResourceStore.format(ResourceStore.getText(131100), new String[]{LevelData.spawnTable[activeSlot][subPage][getSlotTier(activeSlot, subPage)][2] + ""})), textFont, sprites[33].getRect(2).width);
      }

      if(scrId == 44) {
         helpLines = TextWrapper.wrap(ResourceStore.getText(131107), menuFont, GameScreen2.getTextWidth());
         slotTexts = new String[4][1];
         slotTexts[0][0] = ResourceStore.getText(131106);
         slotTexts[1][0] = ResourceStore.getText(131103);
         slotTexts[2][0] = ResourceStore.getText(131104);
         slotTexts[3][0] = ResourceStore.getText(131105);
      }

      // Resets input and the count-up so each entry starts fresh; GameScreen2.maxSlides runs last.
      pressedKeys = 0;
      heldKeys = 0;
      tickCounter = 0;
      screenId = scrId;
      setSoftKeys(screenId, tickCounter);
      GameScreen2.maxSlides();
   }

   public static int getActiveSlot() {
      return activeSlot;
   }

   public static void setActiveSlot(int slot) {
      activeSlot = slot;
   }

   /**
    * Starts from slot 0 and takes any owned slot with a strictly lower level, so ties keep the
    * lower index. isSlotOwned is false from 4 up, so only slots 1 to 3 can replace slot 0.
    */
   public static int findWeakestSlot() {
      int selectedSlot = 0;

      for(int i = 1; i <= 6; ++i) {
         if(isSlotOwned(i) && getSlotLevel(i) < getSlotLevel(selectedSlot)) {
            selectedSlot = i;
         }
      }

      return selectedSlot;
   }

   public static int getSubPage() {
      return subPage;
   }

   public static void setSubPage(int page) {
      // Slot 7 pins the sub-page to 0, whatever page is asked for.
      if(activeSlot == 7) {
         page = 0;
      }

      subPage = page;
   }

   /**
    * With a dialog visible, this only dismisses the dialog. Otherwise it starts a fresh
    * ResourceStore session and sets that screen's flags. Screen 44 chooses its set by whether
    * ticks has reached 3000.
    */
   private static void setSoftKeys(int screen, int ticks) {
      if(Dialog.visible) {
         Dialog.dismiss();
      } else {
         ResourceStore.resetSession();
         if(screen == 41) {
            ResourceStore.setFlag(0, 0);
            ResourceStore.setFlag(13, 0);
         }

         if(screen == 42) {
            ResourceStore.setFlag(19, 0);
            ResourceStore.setFlag(BaseScreen.backKey, 0);
         }

         if(screen == 45) {
            ResourceStore.setFlag(1, 0);
         }

         if(screen == 43) {
            ResourceStore.setFlag(13, 0);
            ResourceStore.setFlag(1, 0);
         }

         if(screen == 44) {
            if(ticks >= 3000) {
               ResourceStore.setFlag(13, 0);
               ResourceStore.setFlag(1, 0);
            } else {
               ResourceStore.setFlag(14, 0);
            }
         }

      }
   }

   /**
    * A negative slot means the active slot. With showLocked, any unowned slot, including every
    * slot from 4 up, gets the locked text.
    */
   public static String getSlotName(int slot, boolean showLocked) {
      if(slot < 0) {
         slot = activeSlot;
      }

      if(!isSlotOwned(slot) && showLocked) {
         return ResourceStore.getText(131086);
      } else if(slot == 0) {
         return ResourceStore.getText(131080);
      } else if(slot == 1) {
         return ResourceStore.getText(131081);
      } else if(slot == 2) {
         return ResourceStore.getText(131082);
      } else if(slot == 3) {
         return ResourceStore.getText(131083);
      } else if(slot == 4) {
         return ResourceStore.getText(131084);
      } else {
         return slot == 5?ResourceStore.getText(-2):ResourceStore.getText(-2);
      }
   }

   private static String getSlotLabel(int slot) {
      if(slot < 0) {
         slot = activeSlot;
      }

      if(slot == 0) {
         return ResourceStore.getText(131075);
      } else if(slot == 1) {
         return ResourceStore.getText(131076);
      } else if(slot == 2) {
         return ResourceStore.getText(131077);
      } else if(slot == 3) {
         return ResourceStore.getText(131078);
      } else if(slot == 4) {
         return ResourceStore.getText(-2);
      } else {
         return slot == 5?ResourceStore.getText(-2):ResourceStore.getText(-2);
      }
   }

   private static String getSlotDescription(int slot) {
      if(slot < 0) {
         slot = activeSlot;
      }

      if(slot == 0) {
         return ResourceStore.getText(131091);
      } else if(slot == 1) {
         return ResourceStore.getText(131092);
      } else if(slot == 2) {
         return ResourceStore.getText(131093);
      } else if(slot == 3) {
         return ResourceStore.getText(131094);
      } else if(slot == 4) {
         return ResourceStore.getText(-2);
      } else {
         return slot == 5?ResourceStore.getText(-2):ResourceStore.getText(-2);
      }
   }

   /**
    * An out-of-range slot reads the active slot's value, or 0 if the active slot is also outside
    * 0..3.
    */
   public static int getSlotValue(int slot) {
      if(slot >= 0 && slot < 4) {
         return slotValues[slot];
      } else {
         return activeSlot >= 0 && activeSlot < 4?slotValues[activeSlot]:0;
      }
   }

   /**
    * Changes the active slot's value directly with no range check, so activeSlot must be 0..3 and
    * slotValues already allocated; addSlotValue below works the same way.
    */
   public static void deductSlotValue(int value) {
      slotValues[activeSlot] -= value;
   }

   public static void addSlotValue(int value) {
      slotValues[activeSlot] += value;
   }

   /**
    * Allocates slotValues on first use, so loadProgress and loadSlotValues can run before anything
    * else has touched it. An out-of-range slot writes to the active slot when that is 0..3, and
    * otherwise changes nothing.
    */
   public static void setSlotValue(int value, int slot) {
      if(slotValues == null) {
         slotValues = new int[4];
      }

      if(slot >= 0 && slot < 4) {
         slotValues[slot] = value;
      } else {
         if(activeSlot >= 0 && activeSlot < 4) {
            slotValues[activeSlot] = value;
         }

      }
   }

   public static int getMoney() {
      return money;
   }

   public static void setMoney(int amount) {
      money = amount;
   }

   /**
    * Replaces every flag with zero, then makes slot 0 owned. With save, the cleared flags and
    * current values go to "rmsgame".
    */
   private static void initSlots(boolean save) {
      slotFlags = new int[4];
      setSlotOwned(0, true);
      if(save) {
         saveProgress();
      }

   }

   /**
    * Recomputes ownership of slots 1 to 3. Each is owned when the slot before it has reached level
    * 6 or Board.unlocked is set; otherwise its owned bit is cleared. Slot 0 stays owned.
    */
   public static void refreshUnlocks() {
      setSlotOwned(0, true);

      for(int i = 0; i < 3; ++i) {
         setSlotOwned(i + 1, getSlotLevel(i) >= 6 | Board.unlocked);
      }

   }

   /**
    * Slots from 4 up are ignored.
    */
   private static void setSlotOwned(int slot, boolean owned) {
      if(slot < 4) {
         if(owned) {
            slotFlags[slot] |= 1;
         } else {
            slotFlags[slot] &= -2;
         }

      }
   }

   public static boolean isSlotOwned(int slot) {
      if(slot >= 4) {
         return false;
      } else {
         return (slotFlags[slot] & 1) != 0;
      }
   }

   private static boolean isSlotUpgraded(int slot) {
      return (slotFlags[slot] & 2) != 0;
   }

   /**
    * Stores a tier 0..3 in the two bits of index 1..3. Index 1 uses masks 4 and 8, so tier 3 sets
    * both bits and tier 2 sets only 8. Both bits are cleared first so a lower tier can replace a
    * higher one. Index 0 is derived and cannot be set.
    */
   public static void setSlotTier(int slot, int index, int tier, boolean save) {
      if(index == 0) {
         return;
      }

      // each tier index occupies two bits of the slot flags
      int mask = 1 * (1 << (index << 1));
      slotFlags[slot] &= ~mask;
      slotFlags[slot] &= ~(mask << 1);
      if(tier == 1 || tier == 3) {
         slotFlags[slot] |= mask;
      }

      if(tier == 2 || tier == 3) {
         slotFlags[slot] |= mask << 1;
      }

      if(save) {
         saveProgress();
      }

   }

   /**
    * Reads the two bits back as 0..3. Index 0 is derived from the level instead: level 7 gives
    * min(2, 7/3) = 2.
    */
   public static int getSlotTier(int slot, int index) {
      if(slot >= 4) {
         return 0;
      } else if(index == 0) {
         return Math.min(2, getSlotLevel(slot) / 3);
      } else {
         int mask = 1 * (1 << (index << 1));
         int result = 0;
         if((slotFlags[slot] & mask) != 0) {
            ++result;
         }

         if((slotFlags[slot] & mask << 1) != 0) {
            result += 2;
         }

         return result;
      }
   }

   /**
    * Sum of the three stored tiers, 0..9 since each tier is at most 3.
    */
   public static int getSlotLevel(int slot) {
      return slot >= 4?0:getSlotTier(slot, 1) + getSlotTier(slot, 2) + getSlotTier(slot, 3);
   }

   /**
    * True only when all four slots are at level 9 or above.
    */
   static boolean allSlotsMaxed() {
      boolean result = true;

      for(int i = 0; i < 4; ++i) {
         if(getSlotLevel(i) < 9) {
            result = false;
         }
      }

      return result;
   }

   /**
    * Sets the starting prices to 7200, 7200, 10400 and 7200, clears the other figures and writes
    * them to "rmsvalue".
    */
   private static void loadDefaults() {
      slotPrices = new int[4];
      updateSlotPrice(0, 7200, null, false);
      updateSlotPrice(1, 7200, null, false);
      updateSlotPrice(2, 10400, null, false);
      updateSlotPrice(3, 7200, null, false);
      slotStock = new int[4];
      slotBonus = new int[4];
      slotLevels = new int[4];
      slotDurations = new int[4];
      saveState();
   }

   /**
    * Writes five 16-byte blocks of per-slot figures, four bytes per figure with the high byte
    * first. Skipped while Board.unlocked is set.
    */
   private static void saveState() {
      if(Board.unlocked) return;
      byte[] data = new byte[80];

      // the high byte keeps only its top bit
      int i;
      for(i = 0; i < 4; ++i) {
         data[i << 2] = (byte)(slotPrices[i] >> 24 & 128);
         data[(i << 2) + 1] = (byte)(slotPrices[i] >> 16);
         data[(i << 2) + 2] = (byte)(slotPrices[i] >> 8);
         data[(i << 2) + 3] = (byte)slotPrices[i];
      }

      for(i = 0; i < 4; ++i) {
         data[16 + (i << 2)] = (byte)(slotBonus[i] >> 24 & 128);
         data[16 + (i << 2) + 1] = (byte)(slotBonus[i] >> 16);
         data[16 + (i << 2) + 2] = (byte)(slotBonus[i] >> 8);
         data[16 + (i << 2) + 3] = (byte)slotBonus[i];
      }

      for(i = 0; i < 4; ++i) {
         data[32 + (i << 2)] = (byte)(slotLevels[i] >> 24 & 128);
         data[32 + (i << 2) + 1] = (byte)(slotLevels[i] >> 16);
         data[32 + (i << 2) + 2] = (byte)(slotLevels[i] >> 8);
         data[32 + (i << 2) + 3] = (byte)slotLevels[i];
      }

      for(i = 0; i < 4; ++i) {
         data[48 + (i << 2)] = (byte)(slotDurations[i] >> 24 & 128);
         data[48 + (i << 2) + 1] = (byte)(slotDurations[i] >> 16);
         data[48 + (i << 2) + 2] = (byte)(slotDurations[i] >> 8);
         data[48 + (i << 2) + 3] = (byte)slotDurations[i];
      }

      for(i = 0; i < 4; ++i) {
         data[64 + (i << 2)] = (byte)(getSlotStock(i) >> 24 & 128);
         data[64 + (i << 2) + 1] = (byte)(getSlotStock(i) >> 16);
         data[64 + (i << 2) + 2] = (byte)(getSlotStock(i) >> 8);
         data[64 + (i << 2) + 3] = (byte)getSlotStock(i);
      }

      ResourceStore.saveRecord("rmsvalue", data, 0);
   }

   /**
    * With an item array, the value is replaced by the sum of Item.stockValue over non-null active
    * items. Slots from 4 up are ignored, and nothing is saved here.
    */
   public static void updateSlotStock(int slot, int value, Item[] items, boolean save) {
      if(slot >= 4) return;

      if(items != null) {
         value = 0;

         for(int i = 0; i < items.length; ++i) {
            Item item = items[i];
            if(item != null && item.isActive()) {
               value += Item.stockValue(item.getType());
            }
         }
      }

      slotStock[slot] = value;
   }

   /**
    * With an item array, the value is replaced by the summed Item.priceOf of active items,
    * skipping type 5. Slot 7 is ignored. With save, saveState writes all the figures.
    */
   public static void updateSlotPrice(int slot, int value, Item[] items, boolean save) {
      int newValue = value;
      if(slot == 7) return;

      if(items != null) {
         newValue = 0;

         for(int i = 0; i < items.length; ++i) {
            Item item = items[i];
            if(item != null && item.isActive() && item.getType() != 5) {
               newValue += Item.priceOf(item.getType(), item.getLevel());
            }
         }
      }

      slotPrices[slot] = newValue;
      if(save) saveState();
   }

   /**
    * With add the value accumulates instead of replacing the bonus; with save, all figures are
    * written.
    */
   public static void setSlotBonus(int slot, int value, boolean add, boolean save) {
      if(add) slotBonus[slot] += value;
      else slotBonus[slot] = value;
      if(save) saveState();
   }

   /**
    * Sets, or adds to, the level and duration figures together, without saving.
    */
   public static void setSlotTiming(int slot, int value, int value2, boolean add) {
      if(add) {
         slotLevels[slot] += value;
         slotDurations[slot] += value2;
      } else {
         slotLevels[slot] = value;
         slotDurations[slot] = value2;
      }

   }

   public static int getSlotStock(int slot) {
      if(slot >= 4) return 0;
      return slotStock[slot];
   }

   /**
    * Writes 24 bytes to "rmsgame". Each slot takes five bytes at i*5: the value with its high byte
    * reduced to the top bit, then the flag byte. unlockFlags follows at offset 20 with all 32
    * bits. Skipped while BaseScreen.isBusy() or Board.unlocked is true.
    */
   public static void saveProgress() {
      if(BaseScreen.isBusy()) return;
      if(Board.unlocked) return;
      byte[] data = new byte[24];

      int i;
      for(i = 0; i < 4; ++i) {
         data[i * 5] = (byte)(getSlotValue(i) >> 24 & 128);
         data[i * 5 + 1] = (byte)(getSlotValue(i) >> 16);
         data[i * 5 + 2] = (byte)(getSlotValue(i) >> 8);
         data[i * 5 + 3] = (byte)getSlotValue(i);
         data[i * 5 + 4] = (byte)slotFlags[i];
      }

      data[20] = (byte)(unlockFlags >> 24);
      data[21] = (byte)(unlockFlags >> 16);
      data[22] = (byte)(unlockFlags >> 8);
      data[23] = (byte)unlockFlags;
      ResourceStore.saveRecord("rmsgame", data, 0);
   }

   /**
    * A stored bit counts as set. With slot 7 active, every flag except 256, 2048 and 1 also reads
    * as set.
    */
   public static boolean hasUnlock(int flag) {
      return (unlockFlags & flag) != 0 || activeSlot == 7 && flag != 256 && flag != 2048 && flag != 1;
   }

   public static void addUnlock(int flag, boolean save) {
      unlockFlags |= flag;
      if(save) saveProgress();
   }

   /**
    * Reads back the layout that saveProgress writes; the flag byte is masked with 255 so it is not
    * sign-extended. slotFlags must already be allocated, which setFonts does through initSlots.
    * Without a record, the slot values come from LevelData.costs, and flags and unlock bits are
    * left as they are.
    */
   public static void loadProgress() {
      byte[] data = null;
      if((data = ResourceStore.loadRecord("rmsgame")) != null && data.length > 0) {
         int i;
         int result;
         int j;
         for(i = 0; i < 4; ++i) {
            result = 0;

            for(j = 0; j < 4; ++j) {
               result += (data[i * 5 + j] & 255) << (3 - j << 3);
            }

            setSlotValue(result, i);
            slotFlags[i] = data[i * 5 + 4] & 255;
         }

         unlockFlags = 0;

         for(i = 0; i < 4; ++i) {
            unlockFlags += (data[i + 20] & 255) << (3 - i << 3);
         }

      } else {
         loadSlotValues(false);
      }
   }

   /**
    * Copies the first four LevelData.costs entries into the slot values.
    */
   private static void loadSlotValues(boolean save) {
      for(int i = 0; i < 4; ++i) {
         setSlotValue(LevelData.costs[i], i);
      }

   }

   /**
    * The margins are a tenth of the 176 by 204 area, 17 and 20 pixels. The width is 176 - 34 =
    * 142. The height is 204 less a quarter of the bar height less 40, so a 40-pixel bar gives 154.
    */
   public static void initLayout() {
      layoutPositions = new int[4];
      layoutPositions[0] = 176 / 10;
      layoutPositions[1] = 204 / 10;
      layoutPositions[2] = 176 - 2 * layoutPositions[0];
      layoutPositions[3] = 204 - (ResourceStore.getBarHeight() >> 2) - 2 * layoutPositions[1];
   }

   public static int[] getLayoutPositions() {
      return layoutPositions;
   }
}
