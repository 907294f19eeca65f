parcelable ServiceResponse;
