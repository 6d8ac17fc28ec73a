/*
 * Wraps one optional BadgeLink message as protobuf field 2 and serializes, parses and merges it
 * through the lite message runtime. The nested message sits in badgeLinkContainer_, which stays
 * null until set, while bit 0x1 of bitField0_ records presence; getBadgeLinkContainer hides the
 * null by returning BadgeLink's default instance. Outside changes pass through
 * BadgeLinkContainerBuilder, which copies its instance on write and then calls the private
 * setters. Parsing goes from the static parseFrom methods into dynamicMethod, which reads the
 * nested bytes with BadgeLink's own parser.
 */
package com.github.lordator.playstoreapi;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class BadgeLinkContainer extends
    GeneratedMessageLite<BadgeLinkContainer, BadgeLinkContainer.BadgeLinkContainerBuilder> implements
    BadgeLinkContainerOrBuilder {
  /**
   * Leaves badgeLinkContainer_ null; the getter turns that null into BadgeLink's default instance.
   */
  private BadgeLinkContainer() {}
  private int bitField0_;
  public static final int BADGELINKCONTAINER_FIELD_NUMBER = 2;
  /**
   * Null until first set and again after clearBadgeLinkContainer.
   */
  private BadgeLink badgeLinkContainer_;
  /**
   * <code>optional BadgeLink badgeLinkContainer = 2;</code>
   */
  @Override
  public boolean hasBadgeLinkContainer() {
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <code>optional BadgeLink badgeLinkContainer = 2;</code>
   */
  @Override
  public BadgeLink getBadgeLinkContainer() {
    // Never returns null, so callers can call getLink on the result directly; only
    // hasBadgeLinkContainer tells an unset field from an empty BadgeLink.
    return badgeLinkContainer_ == null ? BadgeLink.getDefaultInstance() : badgeLinkContainer_;
  }
  /**
   * <code>optional BadgeLink badgeLinkContainer = 2;</code>
   */
  private void setBadgeLinkContainer(BadgeLink value) {
    // Rejects null before touching the presence bit, so a failed call leaves the message
    // unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    badgeLinkContainer_ = value;
    bitField0_ |= 0x00000001;
    }
  /**
   * <code>optional BadgeLink badgeLinkContainer = 2;</code>
   */
  private void setBadgeLinkContainer(
      BadgeLink.BadgeLinkBuilder builderForValue) {
    // Builds the builder's current state right away, so later changes to that builder do not reach
    // this field.
    badgeLinkContainer_ = builderForValue.build();
    bitField0_ |= 0x00000001;
  }
  /**
   * <code>optional BadgeLink badgeLinkContainer = 2;</code>
   */
  private void mergeBadgeLinkContainer(BadgeLink value) {
    // Merges only into a real existing value: a non-default message is combined with value, whose
    // set fields win, e.g. existing link "a" with value link "b" gives "b", while a value without
    // link keeps "a"; otherwise value just replaces the field.
    if (badgeLinkContainer_ != null &&
        badgeLinkContainer_ != BadgeLink.getDefaultInstance()) {
      badgeLinkContainer_ =
        BadgeLink.newBuilder(badgeLinkContainer_).mergeFrom(value).buildPartial();
    } else {
      badgeLinkContainer_ = value;
    }
    // The field counts as present after any merge, even when value is itself empty.
    bitField0_ |= 0x00000001;
  }
  /**
   * <code>optional BadgeLink badgeLinkContainer = 2;</code>
   */
  private void clearBadgeLinkContainer() {  badgeLinkContainer_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // writeMessage puts a length prefix before the nested bytes so a reader knows where the
      // BadgeLink ends.
      output.writeMessage(2, getBadgeLinkContainer());
    }
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // Tag, length prefix and nested size: a BadgeLink with link "abc" takes 5 bytes, so the
      // field takes 1 + 1 + 5 = 7.
      size += CodedOutputStream
        .computeMessageSize(2, getBadgeLinkContainer());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static BadgeLinkContainer parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // Each parseFrom overload gives DEFAULT_INSTANCE to the runtime as the prototype, which leads
    // to the MERGE_FROM_STREAM case below.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static BadgeLinkContainer parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static BadgeLinkContainer parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static BadgeLinkContainer parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static BadgeLinkContainer parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static BadgeLinkContainer parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static BadgeLinkContainer parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length first, then exactly that many bytes as one container message.
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static BadgeLinkContainer parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static BadgeLinkContainer parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static BadgeLinkContainer parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static BadgeLinkContainerBuilder newBuilder() {
    // A new builder starts with the field unset; the prototype overload merges the given message
    // on top.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static BadgeLinkContainerBuilder newBuilder(
      BadgeLinkContainer prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  public static final class BadgeLinkContainerBuilder extends
      GeneratedMessageLite.Builder<
        BadgeLinkContainer, BadgeLinkContainerBuilder> implements
      BadgeLinkContainerOrBuilder {
    // Construct using com.github.lordator.playstoreapi.BadgeLinkContainer.newBuilder()
    private BadgeLinkContainerBuilder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * <code>optional BadgeLink badgeLinkContainer = 2;</code>
     */
    @Override
    public boolean hasBadgeLinkContainer() {
      return instance.hasBadgeLinkContainer();
    }
    /**
     * <code>optional BadgeLink badgeLinkContainer = 2;</code>
     */
    @Override
    public BadgeLink getBadgeLinkContainer() {
      return instance.getBadgeLinkContainer();
    }
    /**
     * <code>optional BadgeLink badgeLinkContainer = 2;</code>
     */
    public BadgeLinkContainerBuilder setBadgeLinkContainer(BadgeLink value) {
      // copyOnWrite runs before every change so a message this builder already returned from build
      // stays unchanged.
      copyOnWrite();
      instance.setBadgeLinkContainer(value);
      return this;
    }
    /**
     * <code>optional BadgeLink badgeLinkContainer = 2;</code>
     */
    public BadgeLinkContainerBuilder setBadgeLinkContainer(
        BadgeLink.BadgeLinkBuilder builderForValue) {
      copyOnWrite();
      instance.setBadgeLinkContainer(builderForValue);
      return this;
    }
    /**
     * <code>optional BadgeLink badgeLinkContainer = 2;</code>
     */
    public BadgeLinkContainerBuilder mergeBadgeLinkContainer(BadgeLink value) {
      copyOnWrite();
      instance.mergeBadgeLinkContainer(value);
      return this;
    }
    /**
     * <code>optional BadgeLink badgeLinkContainer = 2;</code>
     */
    public BadgeLinkContainerBuilder clearBadgeLinkContainer() { copyOnWrite();
      instance.clearBadgeLinkContainer();
      return this;
    }
  }
  /**
   * Single entry point the lite runtime calls with a MethodToInvoke; arg0 and arg1 carry the
   * inputs of the chosen case.
   */
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new BadgeLinkContainer();
      }
      case IS_INITIALIZED: {
        // A non-null result reports the message as initialized; with only an optional field it
        // always is.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Returns null: no field holds a mutable collection that would need freezing.
        return null;
      }
      case NEW_BUILDER: {
        return new BadgeLinkContainerBuilder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        BadgeLinkContainer other = (BadgeLinkContainer) arg1;
        // visitMessage decides the nested value; in a merge it combines both nested messages when
        // both exist and otherwise keeps whichever one is non-null.
        badgeLinkContainer_ = visitor.visitMessage(badgeLinkContainer_, other.badgeLinkContainer_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          // Only a merge carries presence over; ORing keeps the field set if either side had it.
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input =
            (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // readTag returns 0 at the end of input, which ends the loop.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags are kept for writeTo; a false result marks an end-group tag and
                // ends this message.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              // Field 2 with wire type 2 (length-delimited): (2 << 3) | 2 = 18.
              case 18: {
                BadgeLink.BadgeLinkBuilder subBuilder = null;
                // When field 2 already appeared earlier in the input, a builder over the earlier
                // message is kept so the new occurrence merges into it instead of replacing it;
                // e.g. two occurrences each carrying a link end with the second link.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                  subBuilder = badgeLinkContainer_.toBuilder();
                }
                // Reads the length prefix and hands exactly that many bytes to BadgeLink's parser.
                badgeLinkContainer_ = input.readMessage(BadgeLink.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(badgeLinkContainer_);
                  badgeLinkContainer_ = subBuilder.buildPartial();
                }
                bitField0_ |= 0x00000001;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Errors leave the loop wrapped in RuntimeException with this partly filled message
            // attached; plain IOExceptions are first turned into InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // After the parse loop ends, control falls through into this case; the parsed data lives in
      // this instance, not in the returned default.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile PARSER lets later calls skip the lock, and the
        // second check stops two threads from each creating a parser.
        if (PARSER == null) {
          synchronized (BadgeLinkContainer.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<
                  BadgeLinkContainer>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    // Reached only for a MethodToInvoke value that no case above handles.
    throw new UnsupportedOperationException();
  }


  private static final BadgeLinkContainer DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new BadgeLinkContainer();
    // Frozen before first use, since every newBuilder and parseFrom call starts from this
    // instance.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static BadgeLinkContainer getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<BadgeLinkContainer> PARSER;

  public static Parser<BadgeLinkContainer> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
