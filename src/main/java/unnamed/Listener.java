package unnamed;

public interface Listener {
    public boolean onEvent(XmlElement element);
}
