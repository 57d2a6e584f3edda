/*
 * An immutable pair of title and value, set once in the constructor and only read back through the
 * getters.
 */
package brivefen;

/**
 * One row of the storage dialog in settings: a title and a value.
 */
public class StorageItem {
    private String title;
    private String value;

    public StorageItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
