/*
 * Reply with the user's profile on top of the shared success and error fields. Names, contacts,
 * birthday and gender are strings, the discount is a whole number, and there is a card number.
 * Nothing is checked or parsed here, and discount stays 0 unless set.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;

public class UserInfoResponse extends ApiResponse<Object> {
    private String name;
    private String surname;
    private String email;
    private String phone;
    private String birthday;
    private String gender;
    private int discount;
    private String cardNumber;

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public int getDiscount() {
        return discount;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
