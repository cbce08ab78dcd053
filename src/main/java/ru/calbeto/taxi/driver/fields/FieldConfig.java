package ru.calbeto.taxi.driver.fields;

/**
 * The single value step: caption, hint and the value shown, the prefix put before the value on
 * sending, an input mask for Int and Phone, and the preference key the value is kept under.
 */
public class FieldConfig extends StepContent {
  public final String caption;
  public final String hint;
  public final String value;
  public final String prefix;
  public final FieldType type;
  public final String mask;
  public final String prefsKey;
  final RegisterTextCallback callback;
  final StepButtonCallback cancelCallback;

  public FieldConfig(String cancelText, String readyText, String caption, String hint, String value,
      String prefix, FieldType type, String mask, String prefsKey,
      RegisterTextCallback callback, StepButtonCallback cancelCallback) {
    super(cancelText, readyText);
    this.caption = caption;
    this.hint = hint;
    this.value = value;
    this.prefix = prefix;
    this.type = type;
    this.mask = mask;
    this.prefsKey = prefsKey;
    this.callback = callback;
    this.cancelCallback = cancelCallback;
  }
}
