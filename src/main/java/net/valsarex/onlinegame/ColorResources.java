/*
 * Table of int constants, one per named color, read by name elsewhere. The names fall into groups:
 * browser menu colors, two button styles (button and button1), each with two background colors
 * plus pressed, disabled, stroke and subborder entries, then sign-in text colors,
 * play_using_social and wallet text colors. All 53 values are distinct, and any value added must
 * keep that so that no two names collide.
 */
package net.valsarex.onlinegame;

public final class ColorResources {
    /**
     * These are public static final ints with constant initializers, so javac copies the values
     * into the code that uses them; changing a value here needs every user recompiled.
     */
    public static final int background_color = 2131165219;
    /**
     * Background colors come as pairs suffixed 1 and 2, here and in both button groups.
     */
    public static final int borwser_menu_background_color = 2131165220;
    public static final int borwser_menu_background_color1 = 2131165221;
    public static final int borwser_menu_background_color2 = 2131165222;
    public static final int borwser_menu_button_pressed1 = 2131165223;
    public static final int borwser_menu_button_pressed2 = 2131165224;
    public static final int borwser_menu_button_stroke = 2131165225;
    /**
     * Declaration order differs from value order: button1_color has the lowest value in this group
     * and the backgrounds come after stroke, so don't infer a value from its position.
     */
    public static final int button1_background_color1 = 2131165239;
    public static final int button1_background_color2 = 2131165240;
    public static final int button1_background_pressed_color1 = 2131165241;
    public static final int button1_background_pressed_color2 = 2131165242;
    public static final int button1_color = 2131165235;
    public static final int button1_color_disabled = 2131165237;
    public static final int button1_color_pressed = 2131165236;
    public static final int button1_stroke = 2131165238;
    public static final int button1_subborder_color = 2131165243;
    /**
     * Same layout as button1, running from button_color at the low end through stroke, backgrounds
     * and subborder at the top.
     */
    public static final int button_background_color1 = 2131165230;
    public static final int button_background_color2 = 2131165231;
    public static final int button_background_pressed_color1 = 2131165232;
    public static final int button_background_pressed_color2 = 2131165233;
    public static final int button_color = 2131165226;
    public static final int button_color_disabled = 2131165228;
    public static final int button_color_pressed = 2131165227;
    public static final int button_stroke = 2131165229;
    public static final int button_subborder_color = 2131165234;
    public static final int common_action_bar_splitter = 2131165205;
    public static final int common_signin_btn_dark_text_default = 2131165196;
    public static final int common_signin_btn_dark_text_disabled = 2131165198;
    public static final int common_signin_btn_dark_text_focused = 2131165199;
    public static final int common_signin_btn_dark_text_pressed = 2131165197;
    public static final int common_signin_btn_default_background = 2131165204;
    public static final int common_signin_btn_light_text_default = 2131165200;
    public static final int common_signin_btn_light_text_disabled = 2131165202;
    public static final int common_signin_btn_light_text_focused = 2131165203;
    public static final int common_signin_btn_light_text_pressed = 2131165201;
    /**
     * These two values sit apart from the other sign-in entries, above play_using_social.
     */
    public static final int common_signin_btn_text_dark = 2131165261;
    public static final int common_signin_btn_text_light = 2131165262;
    public static final int play_using_social = 2131165244;
    public static final int wallet_bright_foreground_disabled_holo_light = 2131165211;
    public static final int wallet_bright_foreground_holo_dark = 2131165206;
    public static final int wallet_bright_foreground_holo_light = 2131165212;
    public static final int wallet_dim_foreground_disabled_holo_dark = 2131165208;
    public static final int wallet_dim_foreground_holo_dark = 2131165207;
    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131165210;
    public static final int wallet_dim_foreground_inverse_holo_dark = 2131165209;
    public static final int wallet_highlighted_text_holo_dark = 2131165216;
    public static final int wallet_highlighted_text_holo_light = 2131165215;
    public static final int wallet_hint_foreground_holo_dark = 2131165214;
    public static final int wallet_hint_foreground_holo_light = 2131165213;
    public static final int wallet_holo_blue_light = 2131165217;
    public static final int wallet_link_text_light = 2131165218;
    /**
     * Like the sign-in text pair, the last two wallet entries lie above the rest of the range.
     */
    public static final int wallet_primary_text_holo_light = 2131165263;
    public static final int wallet_secondary_text_holo_dark = 2131165264;
}
