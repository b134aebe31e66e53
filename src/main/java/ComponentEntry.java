/*
 * Holds a label string and an AWT component together with the viewer they belong to.
 */
import java.awt.Component;

// Pairs a text with a component.
final class ComponentEntry {
   String text;
   Component component;
   final DvrLiveViewer viewer;
   
   public ComponentEntry(DvrLiveViewer viewer, String text, Component component) {
      this.viewer = viewer;
      this.text = text;
      this.component = component;
   }
}
