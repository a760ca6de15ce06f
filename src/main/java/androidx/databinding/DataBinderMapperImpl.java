package androidx.databinding;

/** The app's entry mapper (the data-binding compiler normally generates it): the app's layouts. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.quatanix.DataBinderMapperImpl());
    }
}
