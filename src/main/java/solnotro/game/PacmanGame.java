/*
 * Runs a tick-based Pac-Man game on a 19 by 21 grid, driven by repeated calls to update(), which
 * advances at most one tick every 200 ms. Each tick records Pac-Man's position in a history,
 * counts down the frightened timer, moves Pac-Man, then moves each ghost in list order, checking
 * collisions after every move. The working maze is copied from DEFAULT_MAZE by loadLevel and
 * changed as pellets are eaten, and the level reloads once the remaining-dot count reaches zero. A
 * ghost's index in the list also selects its release timer and its start tile in resetPositions.
 * setDirection only buffers a turn, which the next tick takes if the tile that way is open.
 */
package solnotro.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lógica del PacMan.
 * Características: Laberinto clásico, Fantasmas con IA, Power Pellets, Fantasmas Melancólicos.
 */
public class PacmanGame {
    /**
     * Grid size in tiles, used as the array bounds for maze and for wrapping. Row 10 is the only
     * row whose ends lead off the grid, through the tunnel.
     */
    public static final int WIDTH = 19;
    public static final int HEIGHT = 21;

    // 0: pared, 1: vacío, 2: pellet, 3: power pellet, 4: puerta
    // 9: casa fantasmas, 7: inicio de PacMan
    private static final int[][] DEFAULT_MAZE = {
            {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
            {0,2,2,2,2,2,2,2,0,0,0,2,2,2,2,2,2,2,0},
            {0,2,0,0,0,2,0,2,2,2,2,2,0,2,0,0,0,2,0},
            {0,2,2,3,0,2,0,2,0,2,0,2,0,2,0,3,2,2,0},
            {0,0,0,2,0,2,0,2,0,2,0,2,0,2,0,2,0,0,0},
            {0,2,0,2,0,2,0,2,2,2,2,2,0,2,0,2,0,2,0},
            {0,2,2,2,2,2,0,2,0,3,0,2,0,2,2,2,2,2,0},
            {0,2,0,0,0,0,0,2,0,0,0,2,0,0,0,0,0,2,0},
            {0,2,2,2,0,2,2,2,2,2,2,2,2,2,0,2,2,2,0},
            {0,0,0,2,0,0,2,0,0,4,0,0,2,0,0,2,0,0,0}, // Puerta en fila 9
            {1,2,2,2,2,2,2,0,9,9,9,0,2,2,2,2,2,2,1}, // Túneles en laterales
            {0,0,0,2,0,0,2,0,0,0,0,0,2,0,0,2,0,0,0},
            {0,2,2,2,0,2,2,2,2,2,2,2,2,2,0,2,2,2,0},
            {0,2,0,0,0,0,0,2,0,0,0,2,0,0,0,0,0,2,0},
            {0,2,2,2,2,2,0,2,0,7,0,2,0,2,2,2,2,2,0},
            {0,2,0,2,0,2,0,2,2,2,2,2,0,2,0,2,0,2,0},
            {0,0,0,2,0,2,0,2,0,2,0,2,0,2,0,2,0,0,0},
            {0,2,2,3,0,2,0,2,0,2,0,2,0,2,0,3,2,2,0},
            {0,2,0,0,0,2,0,2,2,2,2,2,0,2,0,0,0,2,0},
            {0,2,2,2,2,2,2,2,0,0,0,2,2,2,2,2,2,2,0},
            {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}
    };

    /**
     * prevX and prevY hold the tile from before the latest move. checkCollisions compares them
     * with a ghost's to catch the two passing through each other. nextDir is a buffered turn, and
     * dir is the direction actually moved.
     */
    public static class Pacman {
        public int x, y, prevX, prevY;
        public Direction dir, nextDir;
        public Pacman(int x, int y, Direction dir) {
            this.x = x; this.y = y; this.dir = dir; this.nextDir = dir;
            this.prevX = x; this.prevY = y;
        }
    }

    /**
     * Offsets are in tiles, with y growing downward, so UP is (0,-1).
     */
    public enum Direction {
        UP(0,-1), DOWN(0,1), LEFT(-1,0), RIGHT(1,0);
        final int dx, dy;
        Direction(int dx, int dy) {this.dx = dx; this.dy = dy;}
        /**
         * moveGhost uses this to stop a roaming ghost from reversing, except at a dead end.
         */
        Direction opposite() { return switch(this) { case UP->DOWN; case DOWN->UP; case LEFT->RIGHT; case RIGHT->LEFT; }; }
    }

    public enum GhostType { CENTER, LEFT, RIGHT }

    /**
     * inHouse picks the movement routine: moveGhostOutOfHouse while true, moveGhost once the ghost
     * reaches (9,8). frightened makes moveGhost choose at random and makes a collision cost the
     * ghost rather than Pac-Man.
     */
    public static class Ghost {
        public int x, y, prevX, prevY;
        public Direction dir;
        public final GhostType type;
        public final int color;
        public boolean frightened = false;
        public boolean frightenedEaten = false;
        public boolean inHouse = true;

        public Ghost(int x, int y, GhostType type, int color) {
            this.x = x; this.y = y; this.type = type; this.color = color;
            this.prevX = x; this.prevY = y;
            this.dir = Direction.UP;
        }

        /**
         * Setting prev to the new tile as well means a teleport is not later read as a position
         * swap by checkCollisions.
         */
        void setPos(int x, int y) { this.x = x; this.y = y; this.prevX = x; this.prevY = y; }

        /**
         * Release timers are not touched here. An eaten ghost's timer has normally already counted
         * down to 0, so on the next tick it starts leaving the house at once.
         */
        void resetToHouse() {
            setPos(9, 10); // Centro casa
            inHouse = true;
            frightened = false;
            frightenedEaten = false;
            dir = Direction.UP;
        }
    }

    public record Position(int x, int y) {}

    /**
     * Working copy of the level. getMaze hands out this same array, so the renderer sees pellets
     * vanish as they are eaten.
     */
    private int[][] maze = new int[HEIGHT][WIDTH];

    private Pacman pacman;
    private final List<Ghost> ghosts = new ArrayList<>();
    /**
     * One entry per tick, capped at 80. It gives chasing ghosts a delayed target.
     */
    private final List<Position> pacmanHistory = new ArrayList<>();

    private int score = 0;
    private int lives = 3;
    private int clears = 0;
    private boolean gameOver = false;
    private int dotsRemaining = 0;
    /**
     * 25 ticks at 200 ms each gives 5 seconds of frightened mode per power pellet.
     */
    private int frightenedTimer = 0; // Ticks restantes en modo melancólico
    private int bestScore = 0;

    private final Random random = new Random();
    private long lastUpdate = 0;
    private int tickCounter = 0;

    /**
     * Minimum wall-clock gap between ticks, so update() may be called every frame without speeding
     * the game up.
     */
    private static final long TICK_MS = 200;

    // Lógica de salida
    private int[] releaseTimers = new int[3];
    /**
     * Selects the slower release delays in loadLevel. It is cleared after a level clear or after a
     * lost life.
     */
    private boolean initialRelease = true;

    public PacmanGame() {
        reset();
    }

    /**
     * bestScore is kept, so it survives across games.
     */
    public void reset() {
        this.score = 0;
        this.lives = 3;
        this.clears = 0;
        this.gameOver = false;
        this.frightenedTimer = 0;

        this.initialRelease = true;
        this.pacmanHistory.clear();

        loadLevel(); // Inicializa mapa, PacMan y Fantasmas
    }

    /**
     * Rebuilds the maze, recounts pellets and recreates Pac-Man and the ghosts. Score, lives and
     * clears are left alone, so this serves both a new game and a new level.
     */
    private void loadLevel() {
        this.dotsRemaining = 0;
        for(int y=0; y<HEIGHT; y++) {
            for(int x=0; x<WIDTH; x++) {
                int val = DEFAULT_MAZE[y][x];
                // Reemplazar marcadores por vacíos reales para el movimiento
                if (val == 7 || val == 9) val = 1;
                // The door (4) stays in the maze: it blocks Pac-Man but not ghosts leaving the
                // house.
                maze[y][x] = val;
                if (maze[y][x] == 2 || maze[y][x] == 3) dotsRemaining++;
            }
        }

        // Inicializar PacMan (Mitad de abajo)
        this.pacman = new Pacman(9, 14, Direction.DOWN);

        // Inicializar Fantasmas (Centro de la casa)
        this.ghosts.clear();
        // La puerta está en y=9. Centro de casa es x=9, y=10
        ghosts.add(new Ghost(9, 10, GhostType.CENTER, 0xFF0000));
        ghosts.add(new Ghost(8, 10, GhostType.LEFT, 0xFFB8FF));
        ghosts.add(new Ghost(10, 10, GhostType.RIGHT, 0x00FFFF));

        // Contadores de salida (en ticks)
        if (initialRelease) {
            // Indices follow ghost list order. At 200 ms per tick, 30 ticks is 6 seconds and 70
            // ticks is 14.
            releaseTimers[0] = 0;      // El primero sale inmediatamente
            releaseTimers[1] = 30;     // 6 Segundos
            releaseTimers[2] = 70;     // 14 Segundos
        } else {
            // En las siguientes oleadas salen más rápido
            releaseTimers[0] = 0;
            releaseTimers[1] = 20;     // 4 Segundos
            releaseTimers[2] = 40;     // 8 Segundos
        }
    }

    // Actualización lógica del juego
    public void update() {
        // After game over every call returns at once; reset() is the only way back.
        if (gameOver) return;

        long now = System.currentTimeMillis();
        // Calls that arrive less than TICK_MS after the last tick do nothing. Only a call that
        // crosses the gap advances the game.
        if (now - lastUpdate < TICK_MS) return;
        lastUpdate = now;
        tickCounter++;

        // Recorded before Pac-Man moves, so the newest entry is where he stood at the start of
        // this tick.
        pacmanHistory.add(new Position(pacman.x, pacman.y));
        if (pacmanHistory.size() > 80) pacmanHistory.remove(0);

        // Lógica de modo "Fantasmas Melancólicos" (Frightened)
        if (frightenedTimer > 0) {
            frightenedTimer--;
            // All ghosts leave frightened mode together when the timer runs out, whether or not
            // they were eaten.
            if (frightenedTimer == 0) {
                for(Ghost g : ghosts) {
                    g.frightened = false;
                    g.frightenedEaten = false;
                }
            }
        }

        // Collisions are checked after Pac-Man moves and again after each ghost moves, so a
        // meeting is caught between any two moves. A death inside the loop resets positions before
        // the remaining ghosts move.
        movePacman();
        checkCollisions();

        // Index i ties each ghost to releaseTimers[i]. A ghost only starts leaving on the tick
        // after its timer reaches 0.
        for (int i=0; i<ghosts.size(); i++) {
            Ghost g = ghosts.get(i);
            if (g.inHouse) {
                if (releaseTimers[i] > 0) {
                    releaseTimers[i]--;
                } else {
                    moveGhostOutOfHouse(g);
                }
            } else {
                moveGhost(g);
            }
            checkCollisions();
        }

        // A clear awards 1000 points, switches to the faster release delays and rebuilds the level
        // with all pellets restored.
        if (dotsRemaining <= 0) {
            clears++;
            score += 1000;
            initialRelease = false;
            loadLevel();
        }
    }

    // Movimiento de PacMan
    private void movePacman() {
        // Saved before any movement so the swap check in checkCollisions can compare old and new
        // tiles.
        pacman.prevX = pacman.x; pacman.prevY = pacman.y;

        // The buffered turn replaces dir only when the tile in that direction is open. Otherwise
        // Pac-Man keeps his current heading, and nextDir stays set, so the turn is tried again
        // each tick until it fits.
        if (pacman.nextDir != null) {
            int nx = pacman.x + pacman.nextDir.dx;
            int ny = pacman.y + pacman.nextDir.dy;
            if (isWalkable(nx, ny, true)) pacman.dir = pacman.nextDir;
        }

        int newX = pacman.x + pacman.dir.dx;
        int newY = pacman.y + pacman.dir.dy;

        // Túneles
        if (pacman.y == 10 && newX < 0) { pacman.x = WIDTH - 1; return; }
        if (pacman.y == 10 && newX >= WIDTH) { pacman.x = 0; return; }

        // If the next tile is blocked, Pac-Man stays where he is this tick but keeps his
        // direction.
        if (isWalkable(newX, newY, true)) {
            pacman.x = newX; pacman.y = newY;
            int tile = maze[pacman.y][pacman.x];

            if (tile == 2) {
                maze[pacman.y][pacman.x] = 1;
                score += 10;
                dotsRemaining--;
            } else if (tile == 3) {
                maze[pacman.y][pacman.x] = 1;
                score += 50;
                dotsRemaining--;
                // Activar modo melancólico
                frightenedTimer = 25; // Tiempo de efecto
                for(Ghost g : ghosts) {
                    // Solo asustar si no están comidos
                    if(!g.frightenedEaten) g.frightened = true;
                }
            }
        }
    }

    // Salida de fantasmas salen de la casa
    private void moveGhostOutOfHouse(Ghost g) {
        // Steps toward (9,9) while below the door row, then toward (9,8) above it; the door is
        // open only here. For example, from (8,10) the path is (9,10), (9,9), (9,8).
        g.prevX = g.x; g.prevY = g.y;
        // Objetivo: subir a la puerta (x=9, y=9) y salir
        int targetX = 9;
        // Below the door row the target is the door at (9,9). From the door row upward it is
        // (9,8), the tile just outside.
        int targetY = (g.y > 9) ? 9 : 8;

        // Each value is -1, 0 or 1, a single-tile step toward the target on that axis.
        int dx = Integer.compare(targetX, g.x);
        int dy = Integer.compare(targetY, g.y);

        // Intentar salir de esta manera
        if (dx != 0 && isWalkable(g.x + dx, g.y, false) && !isGhostAt(g.x + dx, g.y, g)) {
            // The horizontal step is tried first, so a ghost lines up with column 9 before
            // climbing through the door.
            g.x += dx; g.dir = (dx>0)?Direction.RIGHT:Direction.LEFT;
        } else if (dy != 0 && isWalkable(g.x, g.y + dy, false) && !isGhostAt(g.x, g.y + dy, g)) {
            g.y += dy; g.dir = (dy>0)?Direction.DOWN:Direction.UP;
        } else {
            // Si hay un obstáculo (otro fantasma), mover en la primera dirección libre
            for (Direction d : Direction.values()) {
                int nx = g.x + d.dx; int ny = g.y + d.dy;
                if (isWalkable(nx,ny, false) && !isGhostAt(nx,ny, g)) {
                    g.x = nx; g.y = ny; g.dir = d; break;
                }
            }
        }

        // Salió de la casa
        if (g.y == 8 && g.x == 9) {
            g.inHouse = false;
            g.dir = Direction.LEFT;
        }
    }

    // Movimiento en fase de persecución
    private void moveGhost(Ghost ghost) {
        ghost.prevX = ghost.x; ghost.prevY = ghost.y;

        // Candidates are the open directions with the door treated as closed, leaving out tiles
        // held by other ghosts and, by default, the reverse direction.
        List<Direction> possible = new ArrayList<>();
        for(Direction d : Direction.values()) {
            // No retroceder por defecto
            if (d == ghost.dir.opposite()) continue;

            int nx = ghost.x + d.dx; int ny = ghost.y + d.dy;
            if (isWalkable(nx,ny, true) && !isGhostAt(nx,ny, ghost)) possible.add(d);
        }

        // Si es callejón sin salida, dar la vuelta
        if (possible.isEmpty()) {
            Direction rev = ghost.dir.opposite();
            if (isWalkable(ghost.x + rev.dx, ghost.y + rev.dy, true) && !isGhostAt(ghost.x + rev.dx, ghost.y + rev.dy, ghost))
                possible.add(rev);
        }

        // With every way out taken by ghosts or walls, the ghost stays put this tick.
        if (possible.isEmpty()) return;

        Direction chosen;

        // Si el fantasma está asustado... Movimiento Aleatorio!
        if (ghost.frightened && !ghost.frightenedEaten) {
            // Frightened ghosts pick uniformly among the candidates, so they stop chasing.
            chosen = possible.get(random.nextInt(possible.size()));
        } else {
            // Modo caza normal
            // Posición retrasada de Pac-Man
            int delay = 12;
            Position target;
            // With 12 entries or fewer, as right after a reset, the ghost targets Pac-Man's
            // current tile.
            if (pacmanHistory.size() > delay) target = pacmanHistory.get(pacmanHistory.size() - delay);
            else target = new Position(pacman.x, pacman.y);

            int targetX = target.x; int targetY = target.y;

            // Comportamiento específico
            switch(ghost.type) {
                case LEFT: // Embosca
                    // Aims two tiles past the delayed position, along Pac-Man's current heading
                    // rather than the heading he had then.
                    targetX = target.x + pacman.dir.dx * 2;
                    targetY = target.y + pacman.dir.dy * 2;
                    break;
                case RIGHT: // Aleatorio
                    // 30% of the time this ghost takes a random candidate step and skips the
                    // distance choice. floorMod keeps x inside 0..18 if the step leaves the grid
                    // on row 10.
                    if (random.nextInt(100) < 30) {
                        chosen = possible.get(random.nextInt(possible.size()));
                        ghost.x = Math.floorMod(ghost.x + chosen.dx, WIDTH); ghost.y += chosen.dy; ghost.dir = chosen;
                        return;
                    }
                    break;
            }

            // Moverse lo más cerca al objetivo que pueda
            chosen = possible.get(0);
            double minDist = Double.MAX_VALUE;
            for(Direction d : possible) {
                double dist = Math.hypot((ghost.x + d.dx) - targetX, (ghost.y + d.dy) - targetY);
                if (dist < minDist) { minDist = dist; chosen = d; }
            }
        }

        ghost.dir = chosen;
        int newX = ghost.x + chosen.dx; int newY = ghost.y + chosen.dy;
        // Túneles
        if (ghost.y == 10 && newX < 0) { ghost.x = WIDTH-1; return; }
        if (ghost.y == 10 && newX >= WIDTH) { ghost.x = 0; return; }
        ghost.x = newX; ghost.y = newY;
    }

    /**
     * Used so ghosts never step onto a tile another ghost occupies. The moving ghost passes itself
     * as exclude.
     */
    private boolean isGhostAt(int x, int y, Ghost exclude) {
        for(Ghost g : ghosts) if(g != exclude && g.x == x && g.y == y) return true;
        return false;
    }

    /**
     * Handles only the first colliding ghost in list order per call. The second test catches
     * Pac-Man and a ghost swapping tiles in one tick, which the same-tile test would miss.
     */
    private void checkCollisions() {
        if (gameOver) return;
        for (Ghost ghost : ghosts) {
            // Colision directa
            if (ghost.x == pacman.x && ghost.y == pacman.y) {
                resolveCollision(ghost);
                return;
            }
            // Cruce entre casillas (intercambio de posiciones)
            if (ghost.prevX == pacman.x && ghost.prevY == pacman.y &&
                    pacman.prevX == ghost.x && pacman.prevY == ghost.y) {
                resolveCollision(ghost);
                return;
            }
        }
    }

    private void resolveCollision(Ghost g) {
        // A frightened ghost that has not been eaten is worth 200 and goes straight home. A
        // non-frightened ghost costs a life. A ghost that is frightened and marked eaten matches
        // neither case, so nothing happens.
        if (g.frightened && !g.frightenedEaten) {
            // Comer fantasma
            score += 200;
            g.frightenedEaten = true;
            g.frightened = false;
            g.resetToHouse(); // Volver a la casa inmediatamente
        } else if (!g.frightened) {
            // PacMan muere
            lives--;
            // The last life ends the game. Any other loss puts everyone back on their start tiles
            // with the maze as it is.
            if (lives <= 0) endGame();
            else resetPositions();
        }
    }

    /**
     * doorClosed is false only for ghosts leaving the house, so the door at (9,9) blocks Pac-Man
     * and roaming ghosts. Off-grid x counts as open only on row 10, which lets the callers' tunnel
     * checks run.
     */
    private boolean isWalkable(int x, int y, boolean doorClosed) {
        if (y < 0 || y >= HEIGHT) return false;
        if (x < 0 || x >= WIDTH) return (y == 10); // Solo centro hay túneles

        int tile = maze[y][x];
        if (tile == 0) return false;
        // The door (4) blocks Pac-Man and the ghosts that have left the house.
        if (tile == 4 && doorClosed) return false;
        return true;
    }

    /**
     * After a lost life the maze, dot count and score are kept. Pac-Man's history is cleared, so
     * ghosts chase his live position until 13 ticks have built up again.
     */
    private void resetPositions() {
        pacman = new Pacman(9, 14, Direction.DOWN);
        pacmanHistory.clear();
        for(int i=0; i<ghosts.size(); i++) {
            Ghost g = ghosts.get(i);
            g.frightened = false; g.frightenedEaten = false;
            // Posiciones iniciales en la casa
            switch(i) {
                // Same start tiles as loadLevel, matched by list index.
                case 0 -> g.setPos(9, 10);
                case 1 -> g.setPos(8, 10);
                case 2 -> g.setPos(10, 10);
            }
            g.inHouse = true;
            g.prevX = g.x; g.prevY = g.y;
        }
        frightenedTimer = 0;
        initialRelease = false;
        // Same faster delays that loadLevel uses after the first level.
        releaseTimers[0] = 0; releaseTimers[1] = 20; releaseTimers[2] = 40;
    }

    /**
     * Sets the flag that makes update() and checkCollisions return early, and raises bestScore if
     * this game beat it.
     */
    private void endGame() {
        gameOver = true;
        if (score > bestScore) bestScore = score;
    }

    /**
     * Only buffers the turn. movePacman applies it when the tile in that direction is open.
     */
    public void setDirection(Direction dir) { pacman.nextDir = dir; }
    public int getFrightenedTimer() { return frightenedTimer; }

    /**
     * Returns the live array, not a copy, so callers that write to it change the game.
     */
    public int[][] getMaze() { return maze; }
    public Pacman getPacman() { return pacman; }
    public List<Ghost> getGhosts() { return ghosts; }
    public int getScore() { return score; }
    public int getLives() { return lives; }
    public int getClears() { return clears; }
    public boolean isGameOver() { return gameOver; }
    public int getBestScore() { return bestScore; }
    /**
     * Overwrites the stored best. endGame later raises it only if the final score is higher.
     */
    public void setBestScore(int s) { this.bestScore = s; }
    public boolean isFrightened() { return frightenedTimer > 0; }
    public int getDotsRemaining() { return dotsRemaining; }
}
