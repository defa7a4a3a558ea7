package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/** An event's theme; colours are "#RRGGBB" strings. */
public class ThemesDB extends SugarRecord {
    @Column(name = "theme_id")
    public String theme_id;
    public String content_font_color;
    /** Background image file under the session's storage path, or "" for the plain colour. */
    public String skin_image;
    public String background_color;
    public String bar_color;
}
