// Stand-in for the host menu applet: holds the screen buffers and the page's parameters, and main runs one effect in a window.
import java.awt.*;
import java.awt.event.*;
import java.awt.image.*;
import java.util.HashMap;

class morphmenu {

	int screenWidth, screenHeight, pixelCount, backColor;
	int[] pixels, backgroundPixels;
	HashMap<String, String> params = new HashMap<>();

	// the page's value of the parameter, or null where the page has none
	String getParameter(String name) {
		return params.get(name);
	}

	float rand() {
		return (float) Math.random();
	}

	// a screen of w by h pixels, its background all backColor
	void setScreen(int w, int h, int backColor) {
		screenWidth = w;
		screenHeight = h;
		pixelCount = w * h;
		pixels = new int[pixelCount];
		backgroundPixels = new int[pixelCount];
		this.backColor = backColor;
		java.util.Arrays.fill(backgroundPixels, backColor);
	}

	// arguments are the page's parameters, as name=value
	public static void main(String[] args) throws InterruptedException {
		morphmenu host = new morphmenu();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			host.params.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		host.params.putIfAbsent("width", "320");
		host.params.putIfAbsent("height", "200");
		host.params.putIfAbsent("bgcolor", "000000");
		host.setScreen(Integer.parseInt(host.getParameter("width")), Integer.parseInt(host.getParameter("height")),
				Integer.parseInt(host.getParameter("bgcolor"), 16));
		int w = host.screenWidth, h = host.screenHeight;

		morphmenub effect = new mmgalaxy();
		effect.prep_back(host);

		MemoryImageSource source = new MemoryImageSource(w, h, new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF), host.pixels, 0, w);
		source.setAnimated(true);
		Image image = Toolkit.getDefaultToolkit().createImage(source);
		Frame frame = new Frame("mmgalaxy") {
			public void paint(Graphics g) { g.drawImage(image, getInsets().left, getInsets().top, this); }
			public void update(Graphics g) { paint(g); }
		};
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		frame.setVisible(true);
		Insets in = frame.getInsets();
		frame.setSize(w + in.left + in.right, h + in.top + in.bottom);
		while (true) {
			effect.animate();
			effect.animate2();
			source.newPixels();
			Thread.sleep(30);
		}
	}
}
