/*
 * Defines three yes/no relations one Interactable can test against another.
 */
package unnamed;

public interface Interactable
{
    public abstract boolean accepts(Interactable other);

    public abstract boolean blocks(Interactable other);
    
    public abstract boolean includes(Interactable other);
}
