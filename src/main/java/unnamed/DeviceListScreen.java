/*
 * Runs the device search screen for a server or a client. enter registers it with BtManager and
 * starts it; until setDevices supplies names, paint shows a prompt and a sweeping bar kept moving
 * by a background repaint thread. Once names arrive, a client moves a wrapping selection and fire
 * connects to the chosen index, while the back key clears state and leaves on either side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DeviceListScreen implements InputHandler {

	private String[] devices;
	private boolean devicesFound = false;
	private int selectedIndex = 0;
	public final int xOffset = GameResources.layoutX + 2;
	public final int lineY = 123;
	/**
	 * Cleared by setDevices, stopAnimation and reset while the repaint thread reads it, so it is
	 * volatile for the thread to see the change and stop.
	 */
	private volatile boolean animating;
	private Thread animThread;
	private int animX = 0;
	private boolean isServer;
	private GameCanvas canvas;

	public DeviceListScreen(boolean server, GameCanvas canvas) {
		this.isServer = server;
		this.canvas = canvas;

	}

	public void onShow() {
	}

	public void paint(Graphics g) {
		// The first paint with nothing found draws the prompt and starts the thread; later paints
		// draw the bar until devices arrive.
		if (!animating) {
			if (devicesFound) {
				this.drawDeviceList(g);
			} else {
				this.startAnimation(g);
			}
		} else {
			g.setColor(0xffffff);
			g.drawLine(this.xOffset + animX, lineY + 10, this.xOffset + animX,
					lineY);
			animX += 4;
			// After the bar at 172, animX becomes 176, so the same paint wraps it to 0 and redraws
			// the prompt; a sweep has 44 bars.
			if (animX >= 173) {
				animX = 0;
				if (isServer) {
					drawWaitingPrompt(g);
				} else {
					drawClientPrompt(g);
				}
			}
		}
		if (isServer) {
		}

	}

	private void startAnimation(Graphics g) {
		if (isServer) {
			drawWaitingPrompt(g);
		} else {
			drawClientPrompt(g);
		}
		// Set before the thread starts so its loop runs and later paints do not start a second
		// thread.
		this.animating = true;
		animThread = new Thread() {
			public void run() {

				System.out.println(" Animation thread strated..");
				int i = 0;
				// Repaint while this screen is still the current one
				while (animating
						&& canvas.getCurrentScreen().getClass().getName()
								.equals(DeviceListScreen.this.getClass().getName())) {

					// An interrupt is swallowed and the loop rechecks its condition, so only
					// clearing animating or a screen change ends it.
					try {
						synchronized (this) {
							canvas.repaint();
							sleep(100);
						}
					} catch (InterruptedException e) {

					}
				}
				System.out.println(" Animation thread stoped.");
			}

		};
		animThread.start();
	}

	public void drawTitle(Graphics g) {
		g.drawImage(GameState.getInstance().titleImage, 0, 0, 0);

		g.setFont(GameResources.smallBoldFont);
		g.setColor(0xffffff);
		g.fillRect(29, 55, 110, 1);
		g.drawString(GameResources.texts[2], GameResources.screenWidth >> 1, 56,
				Graphics.TOP | Graphics.HCENTER);

		g.fillRect(29, 73, 110, 1);
	}

	public void drawWaitingPrompt(Graphics g) {
		drawTitle(g);
		int y = 83;
		g.drawString(GameResources.texts[71], GameResources.screenWidth >> 1,
				y, Graphics.TOP | Graphics.HCENTER);

	}

	public void drawClientPrompt(Graphics g) {
		drawTitle(g);
		int y = 83;
		g.setFont(GameResources.mediumFont);
		g.drawString(GameResources.texts[72], GameResources.screenWidth >> 1,
				y, Graphics.TOP | Graphics.HCENTER);

	}

	public void keyRepeated(int keyCode) {

	}

	public void keyReleased(int keyCode) {

	}

	public void keyPressed(int keyCode) {

		// This key always leaves the screen
		if (keyCode == GameResources.backKey) {
			this.reset();
			canvas.handleFire();
			return;
		}

		int gameAction;
		// The left key acts as fire; on the server every key but back is ignored.
		if (keyCode == GameResources.leftKey) {
			gameAction = GameCanvas.FIRE;
		} else {
			gameAction = canvas.getGameAction(keyCode);
		}

		if (!isServer) {
			switch (gameAction) {
			// Up
			case GameCanvas.UP:
				if (devices == null || devices.length <= 0) {
					return;
				}
				selectedIndex--;
				// Up from index 0 wraps to the last device, e.g. to 2 of 3.
				if (this.selectedIndex < 0) {
					this.selectedIndex = devices.length - 1;
				}
				canvas.repaint();
				break;
			// Down
			case GameCanvas.DOWN:
				if (devices == null || devices.length <= 0) {
					return;
				}
				selectedIndex++;
				if (this.selectedIndex > (devices.length - 1)) {
					this.selectedIndex = 0;
				}
				canvas.repaint();
				break;

			// Select - Choose
			case GameCanvas.FIRE:
				// Fire does nothing until setDevices has run; an empty result then leaves like the
				// back key.
				if (this.devicesFound) {
					if (devices == null || devices.length == 0) {
						this.reset();
						canvas.handleFire();
						return;
					}
					BtManager.getInstance().connectTo(selectedIndex);
				}
				break;
			}
		}

	}

	public void stopAnimation() {
		this.animating = false;
	}

	/**
	 * Stops the repaint thread and paints at once so the list replaces the animation.
	 */
	public void setDevices(String[] devices) {
		this.devices = devices;

		this.animating = false;
		this.devicesFound = true;
		canvas.repaint();
		canvas.serviceRepaints();

		System.out.println(devices.length + " DEVICES FOUND");

	}

	public void drawDeviceList(Graphics g) {
		drawTitle(g);

		int y = 83;

		int x = GameResources.layoutX + 5;
		int interval = 20;
		int fontY;
		int fontX;
		if (devices != null && devices.length > 0) {

			for (int i = 0; i < devices.length; i++) {
				g.setColor(0x404040);
				g.drawString(devices[i], x, y, Graphics.LEFT
						| Graphics.TOP);
				y += interval;
			}
			// Same 20 px spacing as the loop, e.g. index 2 gives y = 123.
			y = 83 + (selectedIndex * interval);
			// Draw the selected device highlighted over the list
			g.setColor(0x202020);
			// A dark copy 2 px left and 1 up under the white text acts as a shadow.
			g.drawString(devices[selectedIndex], x - 2, y - 1,
					Graphics.LEFT | Graphics.TOP);
			g.setColor(0xFFFFFF);
			g.drawString(devices[selectedIndex], x, y, Graphics.LEFT
					| Graphics.TOP);

			fontY = GameResources.screenHeight - 17;
			fontX = 5;
			g.setFont(GameResources.mediumFont);

			g.setColor(0xffffff);
			g.drawString(GameResources.texts[48], fontX, fontY,
					Graphics.TOP | Graphics.LEFT);

		} else {
			g.setColor(0x404040);
			g.drawString(GameResources.texts[76], x, y, Graphics.LEFT
					| Graphics.TOP);

			fontY = GameResources.screenHeight - 17;
			fontX = 5;
			g.setFont(GameResources.mediumFont);

			g.setColor(0xffffff);
			g.drawString(GameResources.texts[51], fontX, fontY,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Clears any previous list, records role 0 for server or 1 for client, then registers before
	 * starting BtManager.
	 */
	public void enter() {
		GameResources.bluetoothGame = true;
		this.devices = null;
		devicesFound = false;
		selectedIndex = 0;
		this.animX = 0;
		if (isServer) {
			GameResources.networkRole = 0;
		} else {
			GameResources.networkRole = 1;
		}

		BtManager.getInstance().setCanvas(canvas);
		BtManager.getInstance().setListener(this);
		BtManager.getInstance().start();
	}

	/**
	 * Clears the device list, stops the animation and stops listening.
	 */
	private void reset() {
		this.devices = null;
		devicesFound = false;
		selectedIndex = 0;
		this.animX = 0;
		this.animating = false;
		BtManager.getInstance().setListener(null);
	}

}
