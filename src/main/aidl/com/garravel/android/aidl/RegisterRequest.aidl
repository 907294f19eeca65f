parcelable RegisterRequest;
