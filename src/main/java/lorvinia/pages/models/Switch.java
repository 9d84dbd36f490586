package lorvinia.pages.models;

/**
 * On/off flag with a payload; a new switch is off.
 */
public class Switch {

	private boolean on;
	private Object tag;

	public Switch setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	public float getFloat() {
		return (Float) tag;
	}

	public boolean isOn() {
		return on;
	}

	public boolean isOff() {
		return !on;
	}

	public void set(boolean on) {
		this.on = on;
	}

	public void off() {
		on = false;
	}
}
