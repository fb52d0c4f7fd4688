package br.com.ralratro.mobitsplaza.support;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class TypeKey {
	private String label;
	private int actionBarIcon;
	private int icon;
	private Class<?> type;

	//Construtor
	public TypeKey(String label, int actionBarIcon, int icon, Class<?> classType) {
		this.label = label;
		this.actionBarIcon = actionBarIcon;
		this.icon = icon;
		this.type = classType;
	}

	public Class<?> getType() {
		return type;
	}

	public int getIcon(){
		return icon;
	}

	public int getActionBarIcon() {
		return actionBarIcon;
	}

	public String getLabel() {
		return label;
	}

	// Equality and hash use only the simple name of type. Label and both icons are ignored,
	// and classes with the same simple name in different packages compare equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (TypeKey.class != obj.getClass())
			return false;
		TypeKey other = (TypeKey) obj;
		// A null type equals only another key whose type is null.
		if (type == null) {
            return other.type == null;
		} else if (other.type == null || !type.getSimpleName().equals(other.type.getSimpleName()))
            return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A null type hashes to 31.
		final int prime = 31;
		int result = 1;
		// deve ser igual para todo o tipo da entidade
		result = prime * result + ((type == null) ? 0 : type.getSimpleName().hashCode());
		return result;
	}
}
