// Part of the replacement backend (see CampusServer).
package stubserver;

public class TopicRoutes {

  static void register(final CampusServer s) {
  }
}
