package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves. It adds nothing
 * to Canvas: the host keeps its own screen size and shows the commands on its soft keys.
 */
public abstract class FullCanvas extends Canvas {
}
