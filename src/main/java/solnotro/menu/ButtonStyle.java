package solnotro.menu;

/**
 * Visual style a menu button is drawn with.
 */
public enum ButtonStyle {
    DEFAULT,        // Обычная кнопка
    SNAKE_CYBER,    // Для Snake
    LEADERBOARD     // Для таблицы лидеров
}
