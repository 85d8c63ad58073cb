/*
 * Runs a scrolling list of selectable text entries for several option screens, along with the
 * title, soft labels, header icon and animated cursor drawn with it. allocate must come first,
 * because it creates the panel, the ten-row visible window, the per-item label slots and the
 * per-screen choice slots, which stay null until then. setOption fills the label slots for one
 * screen index and updateOptions positions the rows. selectNext and selectPrev move that screen's
 * selection and scroll the window, and getValue or getAction read the result. All screens share
 * one set of label slots, so only the entries of the screen set most recently are held at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionMenu
{
 GameState gameState;
 /**
  * Text box position and size shared by every instance; the paint methods draw a framed text
  * layout with them.
  */
 public static int textBoxY;
 public static int textBoxHeight;
 public static int textBoxInset;
 /**
  * Rows in the visible window; the window arrays are sized for ten, so setVisibleCount rejects
  * larger values.
  */
 public int visibleCount;
 /**
  * Maps each screen row to an item index, with -1 marking an empty row.
  */
 public int visibleItems[];
 /**
  * Only mode 0 has layout and navigation behaviour here; setMode accepts 0 or 1.
  */
 public int mode;
 public int itemCount;
 public int optionCount;
 /**
  * Number of rows laid out by updateOptions; selectNext scrolls once the selection passes row
  * shownCount - 1.
  */
 public int shownCount;
 /**
  * Right shift that turns a cell height into the gap between rows: 1 gives half a cell, 2 a
  * quarter.
  */
 public int gapShift;
 /**
  * Vertical shifts that paintHeader applies to its two marker strings; while either is nonzero the
  * header image is drawn and the selected label is not.
  */
 public byte arrowUpOffset;
 public byte arrowDownOffset;
 public byte iconFrame;
 public byte iconState;
 /**
  * Set by selectNext and selectPrev when they step without wrapping; nothing in this class clears
  * them.
  */
 boolean movedDown;
 boolean movedUp;
 public Level iconAnim;
 public Image headerImage;
 public Level cursorAnim;
 public byte cursorFrame;
 public byte cursorState;
 public byte cursorLoops;
 /**
  * Screen position of each visible row, indexed by row rather than by item.
  */
 public Cell cells[];
 public Rect panel;
 public Rect headerRect;
 GameCanvas canvas;
 /**
  * Label slots hold the entries of whichever screen setOption filled last; choice slots keep
  * per-screen state, such as the selection in kind and the entry count in mode.
  */
 public LabelSlot labelSlots[];
 public ChoiceSlot choiceSlots[];
 /**
  * Takes its canvas from GameCanvas.instance and leaves every array null, so allocate is needed
  * before use.
  */
 public OptionMenu(GameState gamestate)
 {
  canvas = GameCanvas.instance;
  gameState = gamestate;
  labelSlots = null;
  choiceSlots = null;
  visibleItems = null;
  cells = null;
  mode = 0;
  visibleCount = 10;
  // Screens over 220 pixels tall get the wider gap.
  if(GameState.screenHeight > 220)
   gapShift = 1;
  else
   gapShift = 2;
  reset();
  textBoxInset = 4;
  headerRect = new Rect();
  GameCanvas.font.setFrames(GameCanvas.smallFrames);
  // The small font is selected first so its height is the one used; the subtraction binds before
  // the shift, so y is (screenHeight - fontHeight) / 2, e.g. (220 - 12) >> 1 = 104.
  headerRect.set(Config.leftMargin, GameState.screenHeight - GameCanvas.font.getHeight() >> 1, 0, 0);
 }

 /**
  * Drops every array reference; the clearing loops use the current counts, which allocate only
  * changes after calling this.
  */
 public void destroy()
 {
  if(visibleItems != null)
  {
   visibleItems = null;
  }
  if(cells != null)
  {
   for(int i = visibleCount - 1; i >= 0; i--)
    cells[i] = null;

   cells = null;
  }
  if(labelSlots != null)
  {
   for(int i = itemCount - 1; i >= 0; i--)
    if(labelSlots[i] != null)
     labelSlots[i] = null;

   labelSlots = null;
  }
  if(choiceSlots != null)
  {
   for(int i = optionCount - 1; i >= 0; i--)
    if(choiceSlots[i] != null)
     choiceSlots[i] = null;

   choiceSlots = null;
  }
 }

 /**
  * Empties the visible window and resets every label and choice slot; while the arrays are still
  * null, as in the constructor, it only zeroes shownCount.
  */
 public void reset()
 {
  if(visibleItems != null)
   clearVisible();
  shownCount = 0;
  if(labelSlots != null)
   for(int i = itemCount - 1; i >= 0; i--)
    labelSlots[i].reset();

  if(choiceSlots != null)
   for(int i = optionCount - 1; i >= 0; i--)
    choiceSlots[i].reset();

 }

 /**
  * Marks every row empty and parks each cell at (-1, -1); visibleItems and cells must already be
  * allocated.
  */
 void clearVisible()
 {
  for(int i = visibleCount - 1; i >= 0; i--)
  {
   visibleItems[i] = -1;
   cells[i].set(-1, -1);
  }

  shownCount = 0;
 }

 /**
  * Points the window at the top of the list, with row i showing item i, up to the smaller of
  * visibleCount and itemCount; rows past itemCount keep their old values.
  */
 void fillVisible()
 {
  for(int i = 0; i < visibleCount && i < itemCount; i++)
   visibleItems[i] = i;

 }

 /**
  * Sizes the panel for nVisible rows, capped at visibleCount, and centres it vertically.
  */
 public void layoutPanel(int nVisible)
 {
  panel.reset();
  if(nVisible > visibleCount)
   nVisible = visibleCount;
  // Cell height is the small line height rounded up to even, and the row height is rounded down to
  // even; a line height of 13 gives 14 and 12.
  int cell = GameState.smallLineHeight;
  if(cell % 2 != 0)
   cell++;
  int gap = cell >> gapShift;
  int rowH = GameState.smallLineHeight;
  if(rowH % 2 != 0)
   rowH--;
  int rowTotal = rowH << 1;
  if(rowTotal % 2 != 0)
   rowTotal--;
  panel.x = 0;
  panel.width = GameState.screenWidth;
  // One header cell, nVisible cells and the gaps between them, clipped so two row heights of
  // screen stay free: with cell 14, gap 7, three rows and a 220-pixel screen this is 14 + 42 + 14
  // = 70, within the limit of 196.
  panel.height = cell + nVisible * cell + (nVisible - 1) * gap;
  if(panel.height > GameState.screenHeight - rowTotal)
   panel.height = GameState.screenHeight - rowTotal;
  // An even height keeps the halving below exact: y = (220 - 70) >> 1 = 75 for the example.
  if(panel.height % 2 != 0)
   panel.height--;
  panel.y = GameState.screenHeight - panel.height >> 1;
 }

 /**
  * Resets the window to the top and lays out the visible rows of screen index for nlabels entries,
  * leaving out the -1 entries in labels.
  */
 public void updateOptions(int index, int labels[], int nlabels)
 {
  fillVisible();
  // The raw count is stored before capping and range checks, then lowered by the hidden entries;
  // an early return leaves the raw count in place.
  choiceSlots[index].mode = (byte)nlabels;
  if(nlabels > visibleCount)
   nlabels = visibleCount;
  if(index < 0 || index >= optionCount)
   return;
  if(nlabels <= 0 || nlabels > itemCount)
   return;
  int cell = GameState.smallLineHeight;
  if(cell % 2 != 0)
   cell++;
  int gap = cell >> gapShift;
  // entries of -1 are hidden and not laid out
  int i = 0;
  if(labels != null)
  {
   for(int k = 0; k < nlabels; k++)
    if(labels[k] == -1)
     i++;

  }
  int n = nlabels - i;
  choiceSlots[index].mode -= i;
  switch(mode)
  {
  case 0:
   shownCount = n;
   // Every row shares one x, 30 pixels left of the screen's right edge, shifted by panel.x.
   int x = (GameState.screenWidth - 30) + panel.x;
   int y = GameState.screenHeight - GameState.largeLineHeight - (n * GameState.smallLineHeight + ((cell >> 2) + (cell >> 2)) * n) >> 1;
   for(int k = 0; k < n; k++)
   {
    labelSlots[k].x = x;
    labelSlots[k].y = y;
    cells[k].x = labelSlots[k].x;
    cells[k].y = labelSlots[k].y;
    // Rows step by a cell plus a half and a quarter cell, 14 + 7 + 3 = 24 for a 14-pixel cell;
    // each cell mirrors its label slot's position.
    y += cell + ((cell >> 1) + (cell >> 2));
   }

   break;
  }
 }

 /**
  * Loads the entries of screen index into the shared label slots, discarding whatever another
  * screen had put there, and records its title, soft labels and targets. The selection in kind
  * survives while it is below count; otherwise it returns to 0.
  */
 public void setOption(int index, int labels[], int values[], int titleId, int cursor, int count, int defaultTarget, int backTarget, int leftLabel, int rightLabel)
 {
  if(index < 0 || index >= optionCount)
   return;
  clearVisible();
  for(int i1 = 0; i1 < itemCount; i1++)
   labelSlots[i1].reset();

  choiceSlots[index].titleId = titleId;
  choiceSlots[index].cursor = cursor;
  choiceSlots[index].leftLabel = leftLabel;
  choiceSlots[index].rightLabel = rightLabel;
  if(choiceSlots[index].kind < 0 || choiceSlots[index].kind >= count)
   choiceSlots[index].kind = 0;
  // entries of -1 are skipped and counted
  int i = 0;
  if(labels != null)
  {
   int k = 0;
   for(int l = 0; l < count; l++)
   {
    if(labels[l] != -1)
    {
     // Kept entries are packed from slot 0 and paired with the value at the same source position:
     // labels {5, -1, 7} and values {1, 2, 3} give slots (5, 1) and (7, 3) and a count of 2.
     labelSlots[k].indexA = labels[l];
     if(values != null && l < values.length)
      labelSlots[k].indexB = values[l];
     k++;
     // Once the slots run out, each later entry overwrites the last slot.
     if(k >= labelSlots.length)
      k = labelSlots.length - 1;
    } else
    {
     i++;
    }
   }

  } else
  {
   // With no labels, every slot is marked -2; the paint methods read that, together with a null
   // text, as an empty list.
   for(int j1 = itemCount - 1; j1 >= 0; j1--)
    labelSlots[j1].indexA = -2;

  }
  if(labels != null)
   choiceSlots[index].mode = (byte)(count - i);
  else
   choiceSlots[index].mode = 0;
  // Narrowed to a byte, so only values from -128 to 127 pass unchanged.
  choiceSlots[index].defaultTarget = (byte)defaultTarget;
  choiceSlots[index].backTarget = backTarget;
 }

 /**
  * Moves the selection of screen index down one entry and wraps to the first; it acts only in mode
  * 0.
  */
 public void selectNext(int index)
 {
  if(mode != 0)
   return;
  if(choiceSlots[index].kind < choiceSlots[index].mode - 1)
  {
   choiceSlots[index].kind++;
   // When the new selection passes the last shown row, the window scrolls so the selection sits in
   // that row: with shownCount 4 and kind moving from 3 to 4, offset is 1, the rows show items 1
   // to 4, and rows past the end of the list get -1.
   if(choiceSlots[index].kind > visibleItems[shownCount - 1])
   {
    int offset = choiceSlots[index].kind - (shownCount - 1);
    for(int k = 0; k < visibleCount; k++)
     if(offset + k < choiceSlots[index].mode)
      visibleItems[k] = offset + k;
     else
      visibleItems[k] = -1;

   }
   movedDown = true;
  } else
  {
   // Wrapping does not set movedDown, and the window returns to the top only when the screen has
   // entries.
   choiceSlots[index].kind = 0;
   if(choiceSlots[index].mode > 0)
    fillVisible();
  }
 }

 /**
  * Moves the selection up one entry, wrapping to the last when there is more than one; it acts
  * only in mode 0.
  */
 public void selectPrev(int index)
 {
  if(mode != 0)
   return;
  if(choiceSlots[index].kind > 0)
  {
   choiceSlots[index].kind--;
   // Scrolling up puts the new selection in the first row: with the window at 2 to 5, moving kind
   // from 2 to 1 shows 1 to 4.
   if(choiceSlots[index].kind < visibleItems[0])
   {
    byte offset = choiceSlots[index].kind;
    for(int k = 0; k < visibleCount; k++)
     if(offset + k < choiceSlots[index].mode)
      visibleItems[k] = offset + k;
     else
      visibleItems[k] = -1;

   }
   movedUp = true;
  } else
  if(choiceSlots[index].mode > 1)
  {
   // Wrapping fills the window backwards so the last entry lands in the last row: with
   // visibleCount 10 and 12 entries, the rows show items 2 to 11.
   choiceSlots[index].kind = (byte)(choiceSlots[index].mode - 1);
   if(choiceSlots[index].kind > shownCount - 1)
   {
    int offset = choiceSlots[index].kind;
    for(int k = visibleCount - 1; k >= 0; k--)
     visibleItems[k] = offset--;

   }
  }
 }

 /**
  * True exactly when getValue would return something other than -1.
  */
 public boolean hasValue(int index)
 {
  if(labelSlots[choiceSlots[index].kind].indexB != -1 || choiceSlots[index].defaultTarget != -1)
   return true;
  else
   return false;
 }

 public boolean hasAction(int index)
 {
  if(choiceSlots[index].backTarget != -1)
   return true;
  else
   return false;
 }

 /**
  * Prefers the selected entry's paired value, then the screen's default target, and otherwise
  * returns -1.
  */
 public int getValue(int index)
 {
  if(labelSlots[choiceSlots[index].kind].indexB != -1)
   return labelSlots[choiceSlots[index].kind].indexB;
  if(choiceSlots[index].defaultTarget != -1)
   return choiceSlots[index].defaultTarget;
  else
   return -1;
 }

 /**
  * Returns backTarget in every case, since its only other branch yields the same -1.
  */
 public int getAction(int index)
 {
  if(choiceSlots[index].backTarget != -1)
   return choiceSlots[index].backTarget;
  else
   return -1;
 }

 /**
  * Loads the cursor animation and the static small font frames only if they are absent, so
  * repeated calls reuse them; the paint methods select those frames.
  */
 public void loadAnimations()
 {
  if(cursorAnim == null)
  {
   cursorAnim = new Level();
   cursorAnim.loadImage(24577);
   cursorAnim.loadData(24576);
  }
  if(GameCanvas.smallFrames == null)
   GameCanvas.smallFrames = ResourceLoader.loadFrames(2048);
 }

 /**
  * Also drops the static small font frames, which loadImage shares, so anything drawing with them
  * needs them loaded again.
  */
 public void releaseAnimations()
 {
  if(cursorAnim != null)
  {
   cursorAnim.unload();
   cursorAnim = null;
  }
  if(GameCanvas.smallFrames != null)
   GameCanvas.smallFrames = null;
 }

 public void loadImage()
 {
  if(headerImage == null)
   headerImage = ResourceLoader.getImage(8194);
  if(GameCanvas.smallFrames == null)
   GameCanvas.smallFrames = ResourceLoader.loadFrames(2048);
 }

 /**
  * Clears the small font frames even when headerImage was already absent.
  */
 public void releaseImage()
 {
  if(headerImage != null)
   headerImage = null;
  GameCanvas.smallFrames = null;
 }

 /**
  * Loads the header icon animation once; releaseIcon unloads it.
  */
 public void loadIcon()
 {
  if(iconAnim == null)
  {
   iconAnim = new Level();
   iconAnim.loadImage(8195);
   iconAnim.loadData(8192);
  }
 }

 public void releaseIcon()
 {
  if(iconAnim != null)
  {
   iconAnim.unload();
   iconAnim = null;
  }
 }

 /**
  * Draws screen index: a title over the text panel for 2, a framed text box for 3, and otherwise
  * the item list with the animated cursor, then the soft labels. panel.y is set even when index is
  * -1.
  */
 public void paintOptions(Graphics g, int index)
 {
  panel.y = 60;
  if(index == -1)
   return;
  g.setColor(0);
  g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
  g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
  if(index == 2)
  {
   if(choiceSlots[index].titleId != -1)
   {
    GameCanvas.font.setFrames(GameCanvas.smallFrames);
    String title = GameCanvas.textTable.getString(choiceSlots[index].titleId);
    // Anchor 17 is HCENTER | TOP, centring the title on x.
    GameCanvas.font.drawString(g, title, GameState.screenWidth >> 1, 8, 17);
   }
   canvas.textPanel.paint(g, panel.y, true);
   g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
  } else
  if(index == 3)
  {
   GameCanvas.font.setFrames(GameCanvas.largeFrames);
   gameState.drawFrame(g, 0, OptionMenu.textBoxY - OptionMenu.textBoxInset, GameState.screenWidth, OptionMenu.textBoxHeight, 0);
   // The text starts a quarter of the spare box height below the box's top: a box of 100, a font
   // of 16 and three lines give (100 - 48) >> 2 = 13.
   GameCanvas.textLayout.drawText(g, OptionMenu.textBoxInset, OptionMenu.textBoxY + (OptionMenu.textBoxHeight - GameCanvas.font.getHeight() * GameCanvas.textLayout.getLineCount() >> 2), 17);
  } else
  {
   GameCanvas.font.setFrames(GameCanvas.largeFrames);
   g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
   MatchScreen.levelIndex = choiceSlots[index].kind;
   int vnItems = shownCount;
   // Slot 0 at -2 with no text means setOption got no labels, so nothing is listed.
   if(labelSlots[0].indexA == -2 && labelSlots[0].text == null)
    vnItems = 0;
   // Stops at the first empty row or hidden entry.
   for(int k = 0; k < vnItems && visibleItems[k] != -1 && labelSlots[visibleItems[k]].indexA != -1; k++)
   {
    int itemIdx = visibleItems[k];
    int anchor = 17;
    GameCanvas.font.setFrames(GameCanvas.smallFrames);
    if((labelSlots[itemIdx].indexA != -2 || labelSlots[itemIdx].text != null) && labelSlots[itemIdx].indexA != -1 && labelSlots[itemIdx].indexA != -2)
    {
     if(choiceSlots[index].kind == itemIdx)
     {
      int cursorW = cursorAnim.getFrameWidth(0);
      int cursorX = GameState.screenWidth - cursorW >> 1;
      int cursorH = cursorAnim.getFrameHeight(0);
      int letterH = GameCanvas.font.getHeight();
      // Centres the cursor vertically on the row's text: a 20-pixel cursor over 12-pixel letters
      // starts 4 pixels higher.
      int cursorY = cells[k].y - (cursorH - letterH >> 1);
      cursorAnim.drawFrame(g, GameState.viewport, false, 0, cursorFrame, cursorX, cursorY, 1);
     }
     int labelId = labelSlots[itemIdx].indexA;
     String label = GameCanvas.textTable.getString(labelId);
     int labelX = GameState.screenWidth >> 1;
     int labelY = cells[k].y;
     GameCanvas.font.drawString(g, label, labelX, labelY, anchor);
    }
   }

  }
  if(index == 2)
    gameState.drawLabels(choiceSlots[index].leftLabel, choiceSlots[index].rightLabel, g, true);
  else
    gameState.drawLabels(choiceSlots[index].leftLabel, choiceSlots[index].rightLabel, g, true);
  g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
 }

 /**
  * Draws the icon, the header image while an arrow offset is nonzero, and two marker strings above
  * and below the header row, each pushed by its own offset.
  */
 public void paintHeader(Graphics g)
 {
  // The icon is moved left by a sixty-fourth of its image width and centred vertically, then
  // raised by half the image height and lowered 6 pixels.
  iconAnim.drawFrame(g, GameState.viewport, false, 0, iconFrame, -(iconAnim.images[0].width >> 4 >> 2), -(iconAnim.getFrameHeight(0) - GameState.screenHeight >> 1) - (iconAnim.images[0].height >> 1) + 6, 0);
  GameCanvas.font.setFrames(GameCanvas.smallFrames);
  int yPos = headerRect.y;
  if(arrowUpOffset != 0 || arrowDownOffset != 0)
   g.drawImage(headerImage, Config.leftMargin, yPos - arrowDownOffset + arrowUpOffset, 20);
  GameCanvas.font.drawString(g, "\\", Config.leftMargin, yPos - GameState.smallLineHeight + arrowUpOffset, 20);
  GameCanvas.font.drawString(g, "[", Config.leftMargin, yPos + (GameState.smallLineHeight >> 1) + arrowDownOffset, 20);
 }

 /**
  * Plays the icon animation once, one frame per call, then holds frame 0; nothing here sets
  * iconState back to 0.
  */
 public void updateIconAnim()
 {
  switch(iconState)
  {
  case 0:
   iconFrame++;
   if(iconFrame == iconAnim.frames[0].cellCount)
   {
    iconFrame = 0;
    iconState = (byte)1;
   }
   break;

  case 1:
   iconFrame = 0;
   break;
  }
 }

 /**
  * Writes only the selected entry, upper-cased, at the header position, and only while both arrow
  * offsets are zero, so it takes turns with the header image drawn by paintHeader. It also
  * publishes the selection in GameState.hotspot.
  */
 public void paintItemLabels(Graphics g, int index)
 {
  GameState.hotspot = choiceSlots[index].kind;
  int vnItems = shownCount;
  if(labelSlots[0].indexA == -2 && labelSlots[0].text == null)
   vnItems = 0;
  for(int k = 0; k < vnItems && visibleItems[k] != -1 && labelSlots[visibleItems[k]].indexA != -1; k++)
  {
   int itemIdx = visibleItems[k];
   int anchor = 20;
   GameCanvas.font.setFrames(GameCanvas.smallFrames);
   if(labelSlots[itemIdx].indexA != -1 && labelSlots[itemIdx].indexA != -2 && choiceSlots[index].kind == itemIdx)
   {
    int labelId = labelSlots[itemIdx].indexA;
    String label = GameCanvas.textTable.getString(labelId);
    int textX = headerRect.x;
    int textY = headerRect.y;
    if(arrowUpOffset == 0 && arrowDownOffset == 0)
     GameCanvas.font.drawString(g, label.toUpperCase(), textX, textY, anchor);
   }
  }

 }

 /**
  * Runs two full cursor cycles: cursorLoops reaches 2 at the second wrap, after which frame 0 is
  * held until cursorState is changed outside this method.
  */
 public void updateCursorAnim()
 {
  switch(cursorState)
  {
  case 0:
   cursorFrame++;
   if(cursorFrame == cursorAnim.frames[0].cellCount)
   {
    cursorFrame = 0;
    cursorLoops++;
    if(cursorLoops > 1)
     cursorState = (byte)1;
   }
   break;

  case 1:
   cursorFrame = 0;
   break;
  }
 }

 /**
  * Paints screen index: an optional title at y 15, then the text panel for 2 and 3, a framed text
  * box for 4, 9 and 10, or otherwise a black screen with the header and the selected label, and
  * finally the soft labels.
  */
 public void paint(Graphics g, int index)
 {
  panel.y = 60;
  if(index != -1 && choiceSlots[index].titleId != -1)
  {
   g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
   GameCanvas.font.setFrames(GameCanvas.smallFrames);
   String title = GameCanvas.textTable.getString(choiceSlots[index].titleId);
   GameCanvas.font.drawString(g, title, GameState.screenWidth >> 1, 15, 17);
  }
  if(index == -1)
  {
   return;
  } else
  {
   if(index == 2 || index == 3)
   {
    canvas.textPanel.paint(g, panel.y, true);
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
   } else
   if(index == 4 || index == 9 || index == 10)
   {
    GameCanvas.font.setFrames(GameCanvas.largeFrames);
    gameState.drawFrame(g, 0, OptionMenu.textBoxY - OptionMenu.textBoxInset, GameState.screenWidth, OptionMenu.textBoxHeight, 0);
    GameCanvas.textLayout.drawText(g, OptionMenu.textBoxInset, OptionMenu.textBoxY + (OptionMenu.textBoxHeight - GameCanvas.font.getHeight() * GameCanvas.textLayout.getLineCount() >> 2), 17);
   } else
   {
    g.setColor(0);
    g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    paintHeader(g);
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    paintItemLabels(g, index);
   }
   gameState.drawLabels(choiceSlots[index].leftLabel, choiceSlots[index].rightLabel, g, true);
   return;
  }
 }

 /**
  * Ignores counts above 10, the size of the window arrays; allocate resets the count to 10, so
  * this must be called afterwards.
  */
 public void setVisibleCount(int count)
 {
  if(count <= 10)
   visibleCount = count;
 }

 public void setMode(int mode)
 {
  if(mode >= 2 || mode < 0)
  {
   return;
  } else
  {
   this.mode = mode;
   return;
  }
 }

 /**
  * Builds all arrays for maxItems entries and nOptions screens, replacing any earlier ones; a zero
  * for either leaves the current state untouched. The slots are created before reset, which needs
  * them.
  */
 public void allocate(int maxItems, int nOptions)
 {
  if(maxItems == 0 || nOptions == 0)
   return;
  destroy();
  panel = new Rect();
  visibleCount = 10;
  visibleItems = new int[visibleCount];
  cells = new Cell[visibleCount];
  for(int i = visibleCount - 1; i >= 0; i--)
   cells[i] = new Cell();

  itemCount = maxItems;
  labelSlots = new LabelSlot[maxItems];
  for(int i = maxItems - 1; i >= 0; i--)
   labelSlots[i] = new LabelSlot(this);

  optionCount = nOptions;
  choiceSlots = new ChoiceSlot[nOptions];
  for(int i = nOptions - 1; i >= 0; i--)
   choiceSlots[i] = new ChoiceSlot(this);

  reset();
 }
}
