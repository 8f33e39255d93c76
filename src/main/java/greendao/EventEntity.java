package greendao;

/**
 * Entity mapped to table EVENT_ENTITY: one user action on a news item, kept until the stats
 * reporter sends it. Written in the shape greenDAO 1.3's generator gives an entity.
 */
public class EventEntity {

    private Long id;
    private String action;
    private Long time;
    private String item;

    public EventEntity() {
    }

    public EventEntity(Long id) {
        this.id = id;
    }

    public EventEntity(Long id, String action, Long time, String item) {
        this.id = id;
        this.action = action;
        this.time = time;
        this.item = item;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

}
