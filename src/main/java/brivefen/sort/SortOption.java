/*
 * A plain holder for one row of the sort dialog, fixed at construction: the field name shown for
 * the row, and the labels of its left and right order buttons.
 */
package brivefen.sort;

/**
 * One sort field with the labels of its two orders; the labels are what the sort stores.
 */
public class SortOption {
    private String name;
    private String leftText;
    private String rightText;

    public SortOption(String name, String leftText, String rightText) {
        this.name = name;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public String getName() {
        return name;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }
}
