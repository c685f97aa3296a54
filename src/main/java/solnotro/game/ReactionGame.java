package solnotro.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Juego de Reacción.
 * Objetivo: Hacer clic en los objetivos antes de que se encojan del todo.
 * Estrategia: El jugador debe anticiparse y hacer clic mientras el círculo aún es grande.
 */
public class ReactionGame {
    /**
     * Game-space size; targets spawn in these units and clicks are hit-tested in them.
     */
    public static final int WIDTH = 512;
    public static final int HEIGHT = 384;

    private final Random random = new Random();

    // Estado del juego
    public int lives = 3;
    public int score = 0;
    public int bestScore = 0;
    public boolean gameOver = false;
    public boolean started = false;

    // Objetos en juego
    public final List<Target> targets = new ArrayList<>();

    // Configuración de dificultad
    private double baseLifetime = 2.5;
    private double currentLifetime;
    /**
     * Seconds left before the next spawn. While it is above zero, update only counts it down.
     */
    private double spawnDelay = 0;

    /**
     * Set by a hit in click and consumed by the next update to schedule the next spawn.
     */
    private boolean clicked = false;
    private static final double SPAWN_COOLDOWN = 0.22; // 220ms de espera antes del siguiente objetivo

    /**
     * lifetime counts down in seconds from maxLifetime.
     */
    public static class Target {
        public final double x, y;
        public double lifetime;
        public double maxLifetime; // Para calcular progreso (0.0 a 1.0)
        public boolean hit = false;
        public boolean dead = false; // Si se marchó sin ser tocado

        public Target(double x, double y, double lifetime) {
            this.x = x;
            this.y = y;
            this.lifetime = lifetime;
            this.maxLifetime = lifetime;
        }

        /** Obtiene el "progreso" de vida del objetivo (0.0 es nacimiento, 1.0 es reventar). */
        public float getProgress() {
            return 1.0f - (float)(lifetime / maxLifetime);
        }

        public double getCurrentRadius(double scale) {
            double progress = getProgress();
            // The radius shrinks linearly from 40 to 8 units; progress 0.5 gives 24 * scale. The
            // floor applies only once lifetime goes negative.
            double radius = (40.0 - 32.0 * progress) * scale;
            return Math.max(radius, 8.0 * scale);
        }
    }

    /** Constructor del juego */
    public ReactionGame() {
        reset();
    }

    /** Reinicia el juego a su estado inicial para una nueva partida. */
    public void reset() {
        // bestScore is kept across resets.
        this.lives = 3;
        this.score = 0;
        this.gameOver = false;
        this.started = false;
        this.targets.clear();
        this.baseLifetime = 2.5;
        this.currentLifetime = baseLifetime;
        this.spawnDelay = 0;
        this.clicked = false;
    }

    /** Activa el estado de "started" y genera el primer objetivo. */
    public void start() {
        if (!started) {
            started = true;
            spawnTarget();
        }
    }

    /** Bucle de actualización principal: vida de los objetivos y apariciones. */
    public void update(float deltaSeconds) {
        if (gameOver || !started) return;

        // Cooldown entre apariciones
        if (spawnDelay > 0) {
            // The target list is empty during the cooldown, so nothing ages while waiting.
            spawnDelay -= deltaSeconds;
            if (spawnDelay <= 0) {
                spawnDelay = 0;
                spawnTarget();
            }
            return;
        }

        boolean needSpawn = false;

        // Actualizar y eliminar objetivos
        for (Target t : targets) {
            t.lifetime -= deltaSeconds;

            // El objetivo ha expirado
            if (t.lifetime <= 0 && !t.hit && !t.dead) {
                // The hit and dead checks make each target cost at most one life.
                t.dead = true;
                lives--;
                if (lives <= 0) {
                    gameOver = true;
                    if (score > bestScore) bestScore = score;
                } else {
                    needSpawn = true;
                }
            }
        }

        // Limpiar objetivos
        targets.removeIf(t -> t.dead || t.hit);

        if (clicked) {
            clicked = false;
            needSpawn = true;
        }

        // A new target is queued only once the list is empty, so at most one target is on screen.
        if (needSpawn && !gameOver && targets.isEmpty()) {
            spawnDelay = SPAWN_COOLDOWN;
        }
    }

    /** Crea un nuevo objetivo en una posición aleatoria y ajusta su vida según la puntuación. */
    private void spawnTarget() {
        double maxRadius = 45;
        // The 45-unit margin exceeds the 40-unit maximum radius, so x lies in [45, 467) and y in
        // [45, 339).
        double x = maxRadius + random.nextDouble() * (WIDTH - maxRadius * 2);
        double y = maxRadius + random.nextDouble() * (HEIGHT - maxRadius * 2);

        // Reducir vida según puntuación
        double difficulty = (score <= 40) ? (score / 5.0) : (8.0 + (score - 40) / 15.0);

        // Limitar la dificultad máxima
        difficulty = Math.min(difficulty, 12.0);

        // Multiplicador (ej. 0.52 a los 40 pts)
        double mult = 1.0 - (difficulty * 0.06);

        // Vida del objetivo con un mínimo de 0.8 segundos
        currentLifetime = Math.max(0.8, baseLifetime * mult);

        // Worked numbers: score 20 gives difficulty 4 and 1.9 s. Score 40 gives 8, mult 0.52 and
        // 1.3 s. The 0.8 s floor applies from score 90, and difficulty caps at 12 from score 100.
        targets.add(new Target(x, y, currentLifetime));
    }

    /** Gestiona el clic. Comprueba si el clic cae sobre algún objetivo. */
    public void click(double gameX, double gameY, double scale) {
        // A click after game over only resets, and the next click only starts; neither is
        // hit-tested.
        if (gameOver) {
            reset();
            return;
        }
        if (!started) {
            start();
            return;
        }

        // Buscar objetivo clicado
        for (Target t : targets) {
            if (t.hit || t.dead) continue;

            double dx = gameX - t.x;
            double dy = gameY - t.y;
            double dist = Math.sqrt(dx * dx + dy * dy);

            // Círculo de colisión
            double hitRadius = t.getCurrentRadius(scale) / scale;

            // Dividing by scale cancels it, so the hit radius is 40 to 8 game units whatever the
            // scale.
            if (dist < hitRadius) {
                t.hit = true;
                score++;
                clicked = true;
                return; // Solo un objetivo por clic
            }
        }
    }

    public int getScore() { return score; }
    public int getBestScore() { return bestScore; }
    public void setBestScore(int s) { this.bestScore = s; }
    public boolean isGameOver() { return gameOver; }
    public boolean isStarted() { return started; }
    public int getLives() { return lives; }
}
