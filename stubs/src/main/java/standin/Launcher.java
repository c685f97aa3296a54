// Stand-in for the game's launcher: boots the mod on the host stand-in and shows it in an 854x480
// window, ticking the client 20 times a second.
//   options: --username NAME (default Player), --server HOST:PORT (play as on a remote server)
package standin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.minecraft.class_310;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        String username = "Player";
        String server = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username" -> username = args[i + 1];
                case "--server" -> server = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        String name = username;
        String address = server;
        SwingUtilities.invokeAndWait(() -> {
            try {
                Host.boot(name, address);
            } catch (Exception e) {
                throw new IllegalStateException("The mod failed to load", e);
            }
            open();
        });
    }

    private static void open() {
        int[] mouse = {0, 0};
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                g.drawImage(Host.render(mouse[0], mouse[1]), 0, 0, null);
            }
        };
        panel.setPreferredSize(new Dimension(class_310.GUI_WIDTH, class_310.GUI_HEIGHT));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        // Only key presses and releases are forwarded, and no typed characters are sent, whereas
        // Minecraft also delivers each typed character to the screen's charTyped.
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                Host.pressKey(toGlfw(e.getKeyCode()));
            }

            @Override
            public void keyReleased(KeyEvent e) {
                Host.releaseKey(toGlfw(e.getKeyCode()));
            }
        });
        // Releasing a button or dragging only moves the tracked pointer here; Minecraft also
        // passes these to the screen as mouseReleased and mouseDragged.
        MouseAdapter mouseInput = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouse[0] = e.getX();
                mouse[1] = e.getY();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mouseMoved(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                panel.requestFocusInWindow();
                int button = SwingUtilities.isRightMouseButton(e) ? 1 : SwingUtilities.isLeftMouseButton(e) ? 0 : 2;
                Host.click(e.getX(), e.getY(), button);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                Host.scroll(e.getX(), e.getY(), -e.getPreciseWheelRotation());
            }
        };
        panel.addMouseListener(mouseInput);
        panel.addMouseMotionListener(mouseInput);
        panel.addMouseWheelListener(mouseInput);

        JFrame frame = new JFrame("Minecraft 1.20.1 (stand-in)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
        new Timer(50, e -> {
            Host.tick();
            panel.repaint();
        }).start();
    }

    /** AWT key codes to GLFW's: letters, digits and space are the same; a few keys are not. */
    static int toGlfw(int awtKey) {
        if ((awtKey >= KeyEvent.VK_A && awtKey <= KeyEvent.VK_Z) || (awtKey >= KeyEvent.VK_0 && awtKey <= KeyEvent.VK_9)
                || awtKey == KeyEvent.VK_SPACE) {
            return awtKey;
        }
        return switch (awtKey) {
            case KeyEvent.VK_ENTER -> 257;
            case KeyEvent.VK_ESCAPE -> 256;
            case KeyEvent.VK_RIGHT -> 262;
            case KeyEvent.VK_LEFT -> 263;
            case KeyEvent.VK_DOWN -> 264;
            case KeyEvent.VK_UP -> 265;
            default -> -1;
        };
    }

    private Launcher() {}
}
