package guides;

/** A bookmarked guide: its title and its HTML content. */
public class GuideEntry {
    private final String title;
    private final String content;

    public GuideEntry(String title, String content) {
        // content can be null when it comes from a bookmark row.
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
