package com.github.lordator.playstoreapi;

import com.google.protobuf.MessageLiteOrBuilder;

public interface BadgeLinkContainerOrBuilder extends MessageLiteOrBuilder {

  /**
   * <code>optional .BadgeLink badgeLinkContainer = 2;</code>
   */
  boolean hasBadgeLinkContainer();

  /**
   * <code>optional .BadgeLink badgeLinkContainer = 2;</code>
   */
  BadgeLink getBadgeLinkContainer();
}
