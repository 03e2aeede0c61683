package app.advert;

import app.graphics.Color;

/**
 * The shared colours. AppHost.initialize creates the palette and TRANSPARENT, then assignRoles
 * points each role (what a colour is used for) at a palette colour: dark text and lines, light
 * backgrounds.
 */
public abstract class ColorName {
    // Palette, created by AppHost.initialize
    public static Color WHITE, BLACK, BROWN, DARK_GRAY, GRAY, LIGHT_GRAY, PALE_GRAY, DARK_RED, RED,
            LIGHT_RED, LIGHT_GREEN, DARK_GREEN, GREEN, IVORY, WHITE_SMOKE, YELLOW, LIGHT_YELLOW,
            DARK_YELLOW, ORANGE, DARK_ORANGE, MAGENTA, NAVY, BLUE, LIGHT_BLUE, LAVENDER;

    // Text and lines
    public static Color TEXT, FOREGROUND, OUTLINE, INK, DARK, STROKE, EDGE, BORDER, LABEL_BORDER,
            hintOutline, DEFAULT_TEXT, TILE_TEXT, WORD_TEXT, WORD_TEXT_ALTERNATE, TITLE_TEXT,
            COUNT_TEXT, LABEL_DEFAULT, LABEL_ON_GRAY, LABEL_ON_BLACK, buttonText, SELECTED_TEXT,
            highlightText, accentContrast, neutralContrast, STRIKE, DIVIDER, separator;

    // Secondary and disabled
    public static Color secondaryText, SUBTEXT, SUBTITLE_TEXT, MUTED, dim, DISABLED, HINT, locked,
            NEUTRAL, OFFLINE, PRESSED, NORMAL, DEFAULT;

    // Backgrounds
    public static Color BACKGROUND, LIGHT, surface, FILL, LABEL, LABEL_BACKGROUND, LIST_BACKGROUND,
            SCREEN_BACKGROUND, PANEL, PANEL_BACKGROUND, panelFill, IMAGE_BACKGROUND, BOARD,
            boardBackground, rackBackground, KEYBOARD, TAB_BAR, buttonBar, ALT, ALT_BACKGROUND,
            BUTTON, buttonBackground, HEADER_BACKGROUND, PAPER, CREAM, ICE, TILE, tileLight,
            tileShade, SHADE, BAR, DEFAULT_CELL, PLAIN_CELL, GIVEN_CELL, ACTIVE_CELL, SELECTED_CELL,
            CURRENT_FILL, FINISHED_FILL, PENDING_FILL, plain, active, completed, currentUser,
            solvedShape, transition, TRANSPARENT;

    // Accents and states
    public static Color PRIMARY, SECONDARY, ACCENT, HIGHLIGHT, PROGRESS, BADGE, PULSE_BASE,
            PULSE_ALT, CORRECT, WRONG, POSITIVE, NEGATIVE, alert, valid, solved, ONLINE, FAILED,
            highlight, titleFill, titleEdge, titleShade, titleGlow;

    // Symbol colours of the number puzzle
    public static Color PALETTE_1, PALETTE_2, PALETTE_3, PALETTE_4, PALETTE_5, PALETTE_6,
            PALETTE_7, PALETTE_8, PALETTE_10;

    /**
     * Runs after the palette exists.
     */
    static void assignRoles() {
        TEXT = FOREGROUND = OUTLINE = INK = DEFAULT_TEXT = TILE_TEXT = WORD_TEXT = TITLE_TEXT = BLACK;
        LABEL_DEFAULT = LABEL_ON_GRAY = buttonText = accentContrast = neutralContrast = BLACK;
        DARK = STROKE = EDGE = COUNT_TEXT = WORD_TEXT_ALTERNATE = DARK_GRAY;
        BORDER = LABEL_BORDER = hintOutline = GRAY;
        LABEL_ON_BLACK = WHITE;
        SELECTED_TEXT = highlightText = NAVY;
        STRIKE = RED;
        DIVIDER = separator = LIGHT_GRAY;

        secondaryText = SUBTEXT = SUBTITLE_TEXT = DARK_GRAY;
        MUTED = dim = locked = OFFLINE = PRESSED = DEFAULT = GRAY;
        // An unchecked toggle, under its BORDER text, and a text field's placeholder on NEUTRAL.
        HINT = PALE_GRAY;
        // A text field's background (under DEFAULT text) and the game header's subtitle on its white bar.
        NEUTRAL = NAVY;
        DISABLED = NORMAL = LIGHT_GRAY;

        BACKGROUND = surface = FILL = LABEL = LIST_BACKGROUND = SCREEN_BACKGROUND = WHITE;
        DEFAULT_CELL = plain = transition = WHITE;
        // Word blocks' frames on the white board: an empty slot or placed piece, a given one.
        PLAIN_CELL = LIGHT_GRAY;
        GIVEN_CELL = DARK_GRAY;
        LIGHT = PANEL = PANEL_BACKGROUND = panelFill = LABEL_BACKGROUND = IMAGE_BACKGROUND = WHITE_SMOKE;
        BOARD = boardBackground = PENDING_FILL = WHITE_SMOKE;
        rackBackground = KEYBOARD = TAB_BAR = buttonBar = ALT = ALT_BACKGROUND = PALE_GRAY;
        SHADE = tileShade = BAR = LIGHT_GRAY;
        // SECONDARY: also codeword's cells, under its letters and Errors' mark (HIGHLIGHT).
        BUTTON = buttonBackground = HEADER_BACKGROUND = ICE = SECONDARY = LIGHT_BLUE;
        PAPER = CREAM = TILE = tileLight = IVORY;
        ACTIVE_CELL = CURRENT_FILL = active = currentUser = LIGHT_YELLOW;
        FINISHED_FILL = completed = solvedShape = CORRECT = LIGHT_GREEN;
        // Also a word-block piece marked wrong: its frame and its letters on black or pink cells.
        SELECTED_CELL = YELLOW;

        PRIMARY = NAVY;
        PROGRESS = BLUE;
        // Also codeword's letters marked by Errors, apart from its given (blue) and typed (PRIMARY)
        // ones and its used keys (ACCENT), and the number puzzle's ninth symbol colour.
        HIGHLIGHT = MAGENTA;
        // The hub's "New" badge under DARK text, a saved game's frame, a pack's accent.
        highlight = ORANGE;
        ACCENT = DARK_ORANGE;
        BADGE = titleFill = PULSE_ALT = YELLOW;
        PULSE_BASE = ORANGE;
        WRONG = alert = FAILED = RED;
        POSITIVE = valid = solved = ONLINE = DARK_GREEN;
        NEGATIVE = DARK_RED;
        titleEdge = BLACK;
        titleShade = DARK_GRAY;
        titleGlow = WHITE;

        PALETTE_1 = RED;
        PALETTE_2 = ORANGE;
        PALETTE_3 = DARK_YELLOW;
        PALETTE_4 = GREEN;
        PALETTE_5 = BLUE;
        PALETTE_6 = NAVY;
        PALETTE_7 = DARK_RED;
        PALETTE_8 = BROWN;
        PALETTE_10 = DARK_GREEN;
    }
}
