/*
 * Frame-stepped simulation of a vertical jumping game, with screen y growing downward. The player
 * falls under gravity and bounces only when landing on a platform from above. While the player is
 * rising above y = 306 (60% of the height), the player is held there and the platforms scroll down
 * instead. The scrolled distance becomes the score, platform gaps widen, and new platforms spawn
 * above the topmost one, with types drawn from a weighted table chosen by score band. Callers set
 * leftPressed and rightPressed, call update once per frame, read the public fields to draw, and
 * call reset to restart. bestScore survives reset.
 */
package solnotro.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DoodleGame {

    public static final int WIDTH  = 325;
    public static final int HEIGHT = 510;

    private final Random random = new Random();

    /**
     * playerX and playerY are the player's top-left corner. cameraShift is the total distance
     * scrolled since reset.
     */
    public double playerX = 150.5, playerY = 410, playerVY = 0, cameraShift = 0;
    /**
     * Platforms are kept bottom to top: the last element is always the highest, and spawning
     * relies on that.
     */
    public final List<Platform> platforms = new ArrayList<>();
    public int  score = 0, bestScore = 0;
    public boolean gameOver = false, leftPressed = false, rightPressed = false;

    public static final int PLAYER_WIDTH    = 24;
    public static final int PLAYER_HEIGHT   = 30;
    public static final int PLATFORM_WIDTH  = 55;
    public static final int PLATFORM_HEIGHT = 12;

    private static final double GRAVITY      = 0.25;
    private static final double JUMP_FORCE   = -11.0;
    private static final double SPRING_FORCE = -14.5;
    private static final double MOVE_SPEED   = 4.5;

    /**
     * Each gap between platforms is PLATFORM_HEIGHT plus a random value between these two bounds.
     * Both bounds grow while scrolling.
     */
    private double minPlatformSpace = 25;
    private double maxPlatformSpace = 40;

    private static final int ZONE_GREEN = 0, ZONE_MIXED = 1, ZONE_BLUE = 2, ZONE_HARD = 3;

    public enum PlatformType { GREEN, BLUE, BLUE_FAST, BROWN, SPRING }

    public static class Platform {
        public double x, y;
        public PlatformType type;
        public boolean broken = false, visible = true;
        public double speed = 0;
        public int disappearTimer = 0;
        public Platform(double x, double y, PlatformType type, double speed) {
            this.x = x; this.y = y; this.type = type; this.speed = speed;
        }
    }

    public DoodleGame() { reset(); }

    public void reset() {
        playerX = 150.5;
        playerY = 410;
        playerVY = 0;
        cameraShift = 0;
        score = 0;
        gameOver = false;
        minPlatformSpace = 25;
        maxPlatformSpace = 40;
        platforms.clear();

        // The first platform is centred under the player at x = 150.5 − 27.5 + 12 = 135 and y =
        // 440, right at the player's feet.
        platforms.add(new Platform(playerX - PLATFORM_WIDTH / 2.0 + PLAYER_WIDTH / 2.0, playerY + PLAYER_HEIGHT, PlatformType.GREEN, 0));

        double y = playerY + PLAYER_HEIGHT;
        // Adds up to six green platforms upward, each 37 to 52 px above the previous one. The loop
        // stops early if one would land above the top edge.
        for (int i = 0; i < 6; i++) {
            y -= PLATFORM_HEIGHT + minPlatformSpace + random.nextDouble() * (maxPlatformSpace - minPlatformSpace);
            if (y < 0) break;
            double x = random.nextDouble() * (WIDTH - PLATFORM_WIDTH);
            platforms.add(new Platform(x, y, PlatformType.GREEN, 0));
        }
    }

    private int getZone() {
        if (score < 500)  return ZONE_GREEN;
        if (score < 1500) return ZONE_MIXED;
        if (score < 3000) return ZONE_BLUE;
        return ZONE_HARD;
    }

    /**
     * Rolls 0 to 99 and maps cumulative thresholds to types. For example, in the mixed band the
     * odds are 55% green, 30% blue, 10% fast blue, 3% spring and 2% brown. In the green band a
     * roll of 99 gives a spring.
     */
    private PlatformType generatePlatformType() {
        int zone = getZone();
        int roll = random.nextInt(100);
        switch (zone) {
            case ZONE_GREEN: return roll < 99 ? PlatformType.GREEN : PlatformType.SPRING;
            case ZONE_MIXED:
                if (roll < 55) return PlatformType.GREEN;
                if (roll < 85) return PlatformType.BLUE;
                if (roll < 95) return PlatformType.BLUE_FAST;
                if (roll < 98) return PlatformType.SPRING;
                return PlatformType.BROWN;
            case ZONE_BLUE:
                if (roll < 60) return PlatformType.BLUE;
                if (roll < 80) return PlatformType.BLUE_FAST;
                if (roll < 95) return PlatformType.BROWN;
                if (roll < 98) return PlatformType.SPRING;
                return PlatformType.GREEN;
            case ZONE_HARD:
                if (roll < 45) return PlatformType.BROWN;
                if (roll < 75) return PlatformType.BLUE;
                if (roll < 90) return PlatformType.BLUE_FAST;
                if (roll < 97) return PlatformType.SPRING;
                return PlatformType.GREEN;
            default: return PlatformType.GREEN;
        }
    }

    public void update() {
        if (gameOver) return;

        if (leftPressed)  playerX -= MOVE_SPEED;
        if (rightPressed) playerX += MOVE_SPEED;
        // Horizontal wraparound: once the player is fully off one edge, it reappears at the
        // opposite edge.
        if (playerX < -PLAYER_WIDTH)    playerX = WIDTH;
        if (playerX > WIDTH)            playerX = -PLAYER_WIDTH;

        playerVY += GRAVITY;
        playerY  += playerVY;

        double screenMid = HEIGHT * 0.6;
        // Scrolling happens only while the player moves upward. For example, at playerY = 300 the
        // shift is 6: the platforms move down 6, and the score becomes cameraShift / 5.
        if (playerY < screenMid && playerVY < 0) {
            double shift = -(playerY - screenMid);
            cameraShift += shift;
            for (Platform p : platforms) p.y += shift;
            score = (int)(cameraShift / 5);
            playerY = screenMid;

            // Gaps grow by 0.2 on every scrolling frame, capped at 45 and 70.
            minPlatformSpace += 0.2;
            maxPlatformSpace += 0.2;
            if (minPlatformSpace > 45) minPlatformSpace = 45;
            if (maxPlatformSpace > 70) maxPlatformSpace = 70;

            // Platforms keep being added above the topmost one until its y is at most 12 +
            // minPlatformSpace. New platforms can therefore start above the visible top.
            while (platforms.get(platforms.size() - 1).y > PLATFORM_HEIGHT + minPlatformSpace) {
                double lastY = platforms.get(platforms.size() - 1).y;
                double newY  = lastY - PLATFORM_HEIGHT
                               - (minPlatformSpace + random.nextDouble() * (maxPlatformSpace - minPlatformSpace));
                double newX  = random.nextDouble() * (WIDTH - PLATFORM_WIDTH);
                PlatformType type = generatePlatformType();
                double speed = 0;
                // Blue platforms move at 1.5 px per frame and fast blue at 2.7, each starting in a
                // random direction.
                if (type == PlatformType.BLUE)      speed = (random.nextBoolean() ? 1.5 :  -1.5);
                else if (type == PlatformType.BLUE_FAST) speed = (random.nextBoolean() ? 2.7 : -2.7);
                platforms.add(new Platform(newX, newY, type, speed));
            }
        }

        for (Platform p : platforms) {
            if ((p.type == PlatformType.BLUE || p.type == PlatformType.BLUE_FAST) && !p.broken) {
                p.x += p.speed;
                // Each moving platform is clamped to the screen and reverses direction when it
                // reaches either side.
                if (p.x <= 0)                    { p.x = 0;                    p.speed = -p.speed; }
                if (p.x >= WIDTH - PLATFORM_WIDTH) { p.x = WIDTH - PLATFORM_WIDTH; p.speed = -p.speed; }
            }
            // A broken brown platform stays visible for 8 frames after being hit, then disappears.
            if (p.type == PlatformType.BROWN && p.broken && p.disappearTimer > 0) {
                p.disappearTimer--;
                if (p.disappearTimer <= 0) p.visible = false;
            }
        }

        // Landings are checked only while falling. Because playerY has just moved by playerVY,
        // playerBottomPrev is last frame's bottom, so a hit means the feet crossed the platform
        // top during this frame.
        if (playerVY > 0) {
            for (Platform p : platforms) {
                if (!p.visible) continue;
                if (p.y > HEIGHT + 10) continue;
                double playerBottom     = playerY + PLAYER_HEIGHT;
                double playerBottomPrev = playerBottom - playerVY;
                // The horizontal overlap test shrinks the platform by 3 px on each side.
                if (playerBottomPrev <= p.y &&
                    playerBottom     >= p.y &&
                    playerX + PLAYER_WIDTH  > p.x + 3 &&
                    playerX                 < p.x + PLATFORM_WIDTH - 3) {

                    switch (p.type) {
                        case SPRING: playerVY = SPRING_FORCE; break;
                        // A brown platform still gives one normal jump, and then starts its
                        // disappear countdown.
                        case BROWN:  p.broken = true; p.disappearTimer = 8;
                                     playerVY = JUMP_FORCE; break;
                        default:     playerVY = JUMP_FORCE; break;
                    }
                    // At most one platform is handled per frame.
                    break;
                }
            }
        }

        // Platforms more than 100 px below the bottom edge are dropped, which keeps the list from
        // growing without limit.
        platforms.removeIf(p -> p.y > HEIGHT + 100);

        if (playerY > HEIGHT + 50) gameOver = true;
        // bestScore is updated in the same frame the game ends, because later updates return
        // early.
        if (gameOver && score > bestScore) bestScore = score;
    }

    public int getScore()     { return score;     }
    public int getBestScore() { return bestScore; }
    public void setBestScore(int s) { bestScore = s; }
    public boolean isGameOver() { return gameOver; }
}
