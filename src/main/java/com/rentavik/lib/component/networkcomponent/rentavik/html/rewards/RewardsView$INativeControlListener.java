package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

/**
 * Hides and shows the native controls around a {@link RewardsView}, as its page asks.
 */
interface RewardsView$INativeControlListener {
  /** Hides the native controls. */
  void hide();

  /** Shows the native controls. */
  void show();
}
