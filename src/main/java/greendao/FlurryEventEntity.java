package greendao;

/**
 * Entity mapped to table FLURRY_EVENT_ENTITY: a Flurry event (name and at most one parameter)
 * cached while no Flurry session is active. Written in the shape greenDAO 1.3's generator gives an
 * entity.
 */
public class FlurryEventEntity {

    private Long id;
    private String name;
    private String key;
    private String value;

    public FlurryEventEntity() {
    }

    public FlurryEventEntity(Long id) {
        this.id = id;
    }

    public FlurryEventEntity(Long id, String name, String key, String value) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
