/*
 * Mutable pair of contact and content strings with value equality. equals and hashCode both look
 * only at these two fields and treat null as a value of its own. So two Feedback objects with the
 * same contact and content, both null included, are equal and hash alike.
 */
package com.quameren.icdr.core.model.user;

public class Feedback {

    public Feedback(){}
    private String contact;
    private String content;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Feedback{" +
                "contact='" + contact + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Feedback feedback = (Feedback) o;

        if (contact != null ? !contact.equals(feedback.contact) : feedback.contact != null) return false;
        if (content != null ? !content.equals(feedback.content) : feedback.content != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = contact != null ? contact.hashCode() : 0;
        // Fields are mixed with the factor 31. Example: with contact null and a content hash of h,
        // the result is 31*0 + h = h.
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
