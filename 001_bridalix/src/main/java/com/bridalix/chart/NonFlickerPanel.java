package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;

/**
<p>A panel that paints itself and its charts through an off-screen image, so that they repaint
without flicker.</p>

<p>The panel is not cleared on update: its background and its lightweight components, such as
charts, are painted into the image, which is then drawn in one step.</p>
*/

public class NonFlickerPanel extends Panel
{
  // The off-screen image, created again when the size of the panel changes.

  private Image buffer;

  /**
  Creates a panel with the given layout manager.

  @param         layout         the layout manager, or null for none.
  */

  public NonFlickerPanel(LayoutManager layout)
  {
    super(layout);
  }

  /** Paints the panel without clearing it first. */

  public void update(Graphics g)
  {
    paint(g);
  }

  /**
  Paints the background and the components into the off-screen image and draws the image.
  */

  public void paint(Graphics g)
  {
    Dimension size = getSize();
    if ((buffer == null) || (buffer.getWidth(this) != size.width) || (buffer.getHeight(this) != size.height))
    {
      release();
      if ((size.width > 0) && (size.height > 0)) buffer = createImage(size.width,size.height);
    }

    // Without an image, as before the panel is shown, the components paint straight onto g.
    if (buffer == null)
    {
      super.paint(g);
      return;
    }

    Graphics bg = buffer.getGraphics();
    Rectangle clip = g.getClipBounds();
    if (clip != null) bg.clipRect(clip.x,clip.y,clip.width,clip.height);
    bg.setColor(getBackground());
    bg.fillRect(0,0,size.width,size.height);
    super.paint(bg);
    bg.dispose();
    g.drawImage(buffer,0,0,this);
  }

  /**
  Frees the off-screen image. The next paint creates a new one.
  */

  public void release()
  {
    if (buffer != null) buffer.flush();
    buffer = null;
  }
}
