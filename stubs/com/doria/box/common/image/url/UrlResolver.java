// Stands in for the vendor's "doria box" URL resolver (package com.doria.box.common.image.url): the one resolver of
// com.doria.box.util.file.path, under this package's name.
package com.doria.box.common.image.url;

public class UrlResolver extends com.doria.box.util.file.path.UrlResolver {
}
