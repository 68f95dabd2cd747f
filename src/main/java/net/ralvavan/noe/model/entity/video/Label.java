/*
 * Realm record of a styled label: its title text plus background and text colour strings.
 */
package net.ralvavan.noe.model.entity.video;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Label extends RealmObject {
    private String bgColor;
    private String textColor;
    /**
     * Title is the primary key, so at most one Label can exist per title. The constructor sets it
     * to the empty string rather than null.
     */
    @PrimaryKey
    private String title;

    public Label() {
        this.title = "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
